package com.pelnora.gb.sdk.common;

import org.junit.Test;

/**
 * ConfigServer 测试类
 *
 */
public class ConfigServerTest 
{
    /**
     * Prints every loaded setting; it asserts nothing and needs pelnora.properties on the test
     * classpath.
     */
    @Test
    public void testToString() 
    {
    	ConfigServer configServer = ConfigServer.getInstance();
        System.out.println( configServer.toString() );
    }
}
