package com.pelnora.gb.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ConfigServer 测试类
 *
 */
public class ConfigServerTest 
{
    /**
     * Prints every loaded setting and checks values from pelnora.properties, the default paths
     * and the trimmed trailing '/' of host.
     */
    @Test
    public void testToString() 
    {
    	ConfigServer configServer = ConfigServer.getInstance();
    	configServer.refresh();
        System.out.println( configServer.toString() );
        assertTrue(configServer.toString().contains("app_id::demo_app"));
        assertTrue(configServer.toString().contains("result_vehicle::/result/vehicle"));
        assertEquals(5000, configServer.getApiTimeout());
        assertEquals("http://localhost:8090/verify/idcard", configServer.getVerifyIdcardUrl());
        configServer.m_oProperties.setProperty("host", "http://localhost:8090/");
        assertEquals("http://localhost:8090/vin", configServer.getVinUrl());
    }
}
