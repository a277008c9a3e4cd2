/*
 * Declares the JAX-RS application, serving its resources under the /api path.
 */
package com.ca.cdd.plugins.cda.config;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/api")
public class RestEasyServices extends Application {
}
