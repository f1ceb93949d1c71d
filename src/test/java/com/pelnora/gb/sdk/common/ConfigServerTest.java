/*
 * Checks ConfigServer against the test pelnora.properties and its built-in defaults, and checks
 * that a failed load is retried. ConfigServer is a process-wide singleton, so each test calls
 * refresh before reading. The second test also restores the thread's class loader and refreshes
 * again, so later reads reload from the normal classpath.
 */
package com.pelnora.gb.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConfigServer 测试类
 *
 */
public class ConfigServerTest 
{
    @Rule
    public TemporaryFolder m_oFolder = new TemporaryFolder();

    /**
     * Prints every loaded setting and checks values from pelnora.properties, the default paths
     * and the trimmed trailing '/' of host.
     */
    @Test
    public void testToString() 
    {
    	ConfigServer configServer = ConfigServer.getInstance();
    	// Forces a reload from the current classpath, since an earlier test may have left other
    	// values in the shared instance.
    	configServer.refresh();
        System.out.println( configServer.toString() );
        assertTrue(configServer.toString().contains("app_id::demo_app"));
        assertTrue(configServer.toString().contains("result_vehicle::/result/vehicle"));
        assertEquals(5000, configServer.getApiTimeout());
        assertEquals("http://localhost:8090/verify/idcard", configServer.getVerifyIdcardUrl());
        // Set directly with a trailing slash; the expected URL shows it is stripped before /vin is
        // appended.
        configServer.m_oProperties.setProperty("host", "http://localhost:8090/");
        assertEquals("http://localhost:8090/vin", configServer.getVinUrl());
    }

    /**
     * A file that fails to load is read again on the next value, and a folder named in Chinese is
     * found even where file.encoding is GBK.
     */
    @Test
    public void loadsFromItsFolderAgainAfterAFailedLoad() throws Exception
    {
        File oFolder = m_oFolder.newFolder("配置");
        File oFile = new File(oFolder, "pelnora.properties");
        Thread thread = Thread.currentThread();
        ClassLoader oLoader = thread.getContextClassLoader();
        String sEncoding = System.getProperty("file.encoding");
        ConfigServer configServer = ConfigServer.getInstance();
        try
        {
            System.setProperty("file.encoding", "GBK");
            // The loader has no parent, so pelnora.properties is found only in this folder, and
            // toASCIIString percent-encodes the folder's Chinese name.
            thread.setContextClassLoader(new URLClassLoader(new URL[]{new URL(oFolder.toURI().toASCIIString())}, null));
            Files.write(oFile.toPath(), "app_id=broken\\u00zz".getBytes("ISO-8859-1"));
            configServer.refresh();
            // Triggers the failing load; its error is only printed, and the return value is
            // ignored.
            configServer.getAppId();
            Files.write(oFile.toPath(), "app_id=folder_app".getBytes("ISO-8859-1"));
            // Passes only if the failed load left the instance marked for loading, so this read
            // loads the rewritten file.
            assertEquals("folder_app", configServer.getAppId());
        }
        finally
        {
            System.setProperty("file.encoding", sEncoding);
            thread.setContextClassLoader(oLoader);
            configServer.refresh();
        }
    }
}
