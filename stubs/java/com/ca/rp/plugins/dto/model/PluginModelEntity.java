// Stand-in for the release host's plugin DTO (its jar cannot be had): an entity of the release
// that a task works on.
package com.ca.rp.plugins.dto.model;

public interface PluginModelEntity {
}
