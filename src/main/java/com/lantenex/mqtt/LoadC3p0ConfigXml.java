/*
 * Reads a c3p0 XML configuration once, when the class is initialized, and installs it as c3p0's
 * main configuration. Nothing runs unless the class is loaded and the c3p0.config.dir system
 * property is set.
 */
package com.lantenex.mqtt;

import com.google.common.base.Strings;
import com.mchange.v2.c3p0.cfg.C3P0Config;
import com.mchange.v2.c3p0.cfg.C3P0ConfigXmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class LoadC3p0ConfigXml {


    private static Logger logger = LoggerFactory.getLogger(LoadC3p0ConfigXml.class);

    private static final String c3p0_config_dir = System.getProperty("c3p0.config.dir");

    // Loads c3p0-config.xml from the directory given by the c3p0.config.dir system property
    static {
        // An unset or empty property skips loading entirely and leaves c3p0's configuration
        // untouched.
        if (!Strings.isNullOrEmpty(c3p0_config_dir)) {
            File configXmlFile = new File(c3p0_config_dir + File.separator + "c3p0-config.xml");
            // always fails here, reporting the missing file
            if (configXmlFile.isDirectory() || !configXmlFile.exists())
                Assert.notNull(null, configXmlFile.getAbsolutePath() + " not exists ");

            // This runs only when the file exists. The assertion above throws out of the static
            // block as ExceptionInInitializerError, and try-with-resources closes the stream even
            // if parsing throws.
            try (FileInputStream fileInputStream = new FileInputStream(configXmlFile)) {
                C3P0Config c3P0Config = C3P0ConfigXmlUtils.extractXmlConfigFromInputStream(fileInputStream);
                // Replaces c3p0's static main configuration.
                C3P0Config.setMainConfig(c3P0Config);
            } catch (FileNotFoundException e) {
                // Read and parse errors are printed and logged but not rethrown, so initialization
                // still completes and the main configuration stays as it was.
                e.printStackTrace();
                logger.error(e.getLocalizedMessage(), e);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getLocalizedMessage(), e);
            }

        }
    }
}
