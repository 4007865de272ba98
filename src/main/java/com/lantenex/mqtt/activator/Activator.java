package com.lantenex.mqtt.activator;

import com.lantenex.mqtt.MQServer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Each bundle start runs the server on the package named by that bundle's symbolic name.
 */
public class Activator implements BundleActivator {

    MQServer mqServer = new MQServer();

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        // The symbolic name is the base package scanned for @IMQListener classes.
        mqServer.start(bundleContext.getBundle().getSymbolicName());
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        mqServer.stop();
    }
}
