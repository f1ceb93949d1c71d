/*
 * Holds the SDK settings in one shared Properties table and turns path settings into full request
 * URLs. Every getter goes through getConfigValue, which runs initProperties to load
 * pelnora.properties the first time or after refresh. The file is read first, and keys it lacks
 * are then filled from the built-in defaults. URL getters join the host, with its trailing slash
 * removed, to a path such as /verify/idcard. If a load fails, the error is printed and the load is
 * tried again on the next read, so getters may meanwhile answer from whatever the table holds or
 * from their empty or zero defaults.
 */
package com.pelnora.gb.sdk.common;

import com.pelnora.gb.sdk.util.LWException;

import java.io.FileInputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Process-wide singleton that loads pelnora.properties from the classpath on first use and fills
 * missing keys from built-in defaults.
 */
public class ConfigServer {

	private static ConfigServer m_oInstance = new ConfigServer();

	/**
	 * Package-private so tests can set values directly; it is never cleared, so a reload merges
	 * over what is already held.
	 */
	Properties m_oProperties = new Properties();
	/**
	 * Stays true until a load fully succeeds; refresh sets it back to true.
	 */
	private boolean m_bNeedLoadProperties = true;

	private ConfigServer(){
	}

	public static ConfigServer getInstance(){
		return m_oInstance;
	}

	public String getHost(){
		String sHost = getConfigValue(HOST, "");
		if (sHost.endsWith("/")){
			sHost = sHost.substring(0,sHost.length() - 1);
		}
		return sHost;
	}

	public String getAppId(){
		String sAppId = getConfigValue(APP_ID, "");
		return sAppId;
	}

	public String getAppSecret(){
		String sAppSecret= getConfigValue(APP_SECRET, "");
		return sAppSecret;
	}

	public int getApiTimeout(){
		// A missing or non-numeric api_timeout gives 0, which HttpURLConnection treats as no
		// connect timeout.
		int nApiTimeout = getValueAsInt(API_TIMEOUT, 0);
		return nApiTimeout;
	}


	public String getVersion(){
		String sVersion = getConfigValue(VERSION, "");
		return sVersion;
	}

	public String getTokenUrl(){
		String sGetToken = getConfigValue(GET_TOKEN, "");
		return makeFullUrl(sGetToken);
	}

	public String getServerIpUrl(){
		String sServerIp = getConfigValue(GET_SERVER_IP, "");
		return makeFullUrl(sServerIp);
	}

	public String getVerifyIdcardUrl(){
		String sVerifyIdcard = getConfigValue(VERIFY_IDCARD, "");
		return makeFullUrl(sVerifyIdcard);
	}

	public String getStatusIdcardUrl(){
		String sStatusIdcard = getConfigValue(STATUS_IDCARD, "");
		return makeFullUrl(sStatusIdcard);
	}

	public String getResultIdcardUrl(){
		String sResultIdcard = getConfigValue(RESULT_IDCARD, "");
		return makeFullUrl(sResultIdcard);
	}

	public String getVerifyDriverUrl(){
		String sVerifyDriver = getConfigValue(VERIFY_DRIVER, "");
		return makeFullUrl(sVerifyDriver);
	}

	public String getStatusDriverUrl(){
		String sStatusDriver = getConfigValue(STATUS_DRIVER, "");
		return makeFullUrl(sStatusDriver);
	}

	public String getResultDriverUrl(){
		String sResultDriver = getConfigValue(RESULT_DRIVER, "");
		return makeFullUrl(sResultDriver);
	}

	public String getVerifyVehicleUrl(){
		String sVerifyVehicle = getConfigValue(VERIFY_VEHICLE, "");
		return makeFullUrl(sVerifyVehicle);
	}

	public String getStatusVehicleUrl(){
		String sStatusVehicle = getConfigValue(STATUS_VEHICLE, "");
		return makeFullUrl(sStatusVehicle);
	}

	public String getBasicVehicleUrl(){
		String sBasicVehicle = getConfigValue(BASIC_VEHICLE, "");
		return makeFullUrl(sBasicVehicle);
	}

	public String getVinUrl(){
		String sVin = getConfigValue(VIN, "");
		return makeFullUrl(sVin);
	}

	public String getResultVehicleUrl(){
		String sResultVehicle = getConfigValue(RESULT_VEHICLE, "");
		return makeFullUrl(sResultVehicle);
	}

	public String getConfigValue(String _sConfigKey, String _sDefault)
	{
		if (m_bNeedLoadProperties)
		{
			initProperties();
		}
		// When a load has failed this still answers from the current table, falling back to
		// _sDefault.
		return m_oProperties.getProperty(_sConfigKey, _sDefault);
	}

	public int getValueAsInt(String _sConfigKey, int _nDefault)
	{
		// A missing key comes back as the empty string, which fails to parse and so yields
		// _nDefault; "5000" yields 5000.
		String sValue = getConfigValue(_sConfigKey, "");
		int nValue = _nDefault;
		try
		{
			nValue = Integer.parseInt(sValue);
		}
		catch (Exception ex)
		{
			nValue = _nDefault;
		}
		return nValue;
	}

	public void refresh()
	{
		// Only marks the table for reloading; nothing is read until the next value is requested.
		m_bNeedLoadProperties = true;
	}

	private void initProperties()
	{
		// Checked before locking so that reads after a successful load take no lock.
		if (m_bNeedLoadProperties)
		{
			try
			{
				synchronized (this)
				{
					// Rechecked under the lock because another thread may have loaded the file
					// while this one waited.
					if (m_bNeedLoadProperties)
					{
						String sPelnoraAbsPath = mapResouceFullPath("pelnora.properties");
						if (sPelnoraAbsPath == null){
							throw new LWException("File [ pelnora.properties ] does not exist.");
						}
						//先读取自定义的配置文件，未配置的项再使用默认值
						readConfigProperties(sPelnoraAbsPath);
						Properties defaultProperties = initDefaultProperties();
						// Defaults only fill gaps: a key already set by the file, or left from an
						// earlier load, keeps its value.
						for (String sKey : defaultProperties.stringPropertyNames())
						{
							if (!m_oProperties.containsKey(sKey))
							{
								m_oProperties.setProperty(sKey, defaultProperties.getProperty(sKey));
							}
						}
						// Cleared only after both the file and the defaults are in place; any
						// exception above skips this line and leaves the next read to retry.
						m_bNeedLoadProperties = false;
					}
				}
			}
			catch (Exception ex)
			{
				// The same message is printed for every failure, including a file that exists but
				// fails to parse; the stack trace shows the real cause.
				System.err.println("File [ pelnora.properties ] does not exist.");
				ex.printStackTrace();
			}
		}
	}

	private Properties initDefaultProperties(){
		// There is no default for host, app_id, app_secret or api_timeout, so those come only from
		// the file.
		Properties defaultProperties = new Properties();
		defaultProperties.setProperty("version","1.0");
		defaultProperties.setProperty("get_token","/common/get_token");
		defaultProperties.setProperty("get_server_ip","/common/get_server_ip");
		defaultProperties.setProperty("verify_idcard","/verify/idcard");
		defaultProperties.setProperty("status_idcard","/status/idcard");
		defaultProperties.setProperty("result_idcard","/result/idcard");
		defaultProperties.setProperty("verify_driver","/verify/driver");
		defaultProperties.setProperty("status_driver","/status/driver");
		defaultProperties.setProperty("result_driver","/result/driver");
		defaultProperties.setProperty("verify_vehicle","/verify/vehicle");
		defaultProperties.setProperty("status_vehicle","/status/vehicle");
		defaultProperties.setProperty("basic_vehicle","/basic/vehicle");
		defaultProperties.setProperty("vin","/vin");
		defaultProperties.setProperty("result_vehicle","/result/vehicle");
		return defaultProperties;
	}

	/**
	 * Load errors are thrown, so initProperties keeps the file marked for loading.
	 */
	private void readConfigProperties(String _sConfigAbsPath) throws LWException
	{
		FileInputStream isFile = null;
		try
		{
			isFile = new FileInputStream(_sConfigAbsPath);
			m_oProperties.load(isFile);
		}
		catch (Exception ex)
		{
			throw new LWException("Init [ " + _sConfigAbsPath + " ] error.", ex);
		}
		finally
        {
            if (isFile != null)
            {
                try
                {
					isFile.close();
                }
                catch (Exception e)
                {
                }
            }
        }
	}

	private String makeFullUrl(String _sAppendUrl){
		String sHost = getHost();
		if (sHost != null && getHost().endsWith("/")){
			sHost = sHost.substring(0,sHost.length() - "/".length());
		}
		// No separator is added, so a path without a leading slash runs into the host, and an
		// empty host leaves just the path, such as /vin.
		return sHost + _sAppendUrl;
	}


    private String mapResouceFullPath(String _resource) throws LWException
    {
        // Resolves against the current thread's context class loader, so a test can swap that
        // loader to point at another folder.
        URL url = Thread.currentThread().getContextClassLoader().getResource(_resource);
		System.out.println("pelnora.properties::" + url);
        if (url == null){
            throw new LWException("File [ " + _resource + " ] does not  esist.");
        }
        String sPath = null;
        try
        {
            sPath = url.getFile();
            
            // Paths with spaces or non-ASCII characters come back percent-encoded in UTF-8 and must
            // be decoded before FileInputStream can open them.
            if (sPath.indexOf('%') >= 0){ 
                // Decodes with UTF-8 explicitly, so the result does not depend on the platform's
                // default encoding.
                sPath = URLDecoder.decode(url.getFile(), "UTF-8"); 
            }             
        }
        catch (Exception ex)
        {
        	throw new LWException("Convert file absolute path error.", ex);
        }
        
        return sPath;
    }

	@Override
	public String toString(){
		if (m_bNeedLoadProperties){
			initProperties();
		}
		// Writes one key::value line per entry, each ending in CRLF, in the table's hash order
		// rather than file order; the capacity is only a sizing guess.
		StringBuffer sb = new StringBuffer(m_oProperties.size() * 12);
		String sEnterline = "\r\n";
		@SuppressWarnings("unchecked")
		Iterator<Map.Entry<Object, Object>> iterator = m_oProperties.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<Object, Object> aEntry = iterator.next();
			sb.append(aEntry.getKey());
			sb.append("::");
			sb.append(aEntry.getValue());
			sb.append(sEnterline);
		}

		return sb.toString();
	}

	private static final String HOST = "host";
	private static final String APP_ID = "app_id";
	private static final String APP_SECRET = "app_secret";
	private static final String API_TIMEOUT = "api_timeout";
	private static final String VERSION = "version";
	private static final String GET_TOKEN = "get_token";
	private static final String GET_SERVER_IP = "get_server_ip";
	private static final String VERIFY_IDCARD = "verify_idcard";
	private static final String STATUS_IDCARD = "status_idcard";
	private static final String RESULT_IDCARD = "result_idcard";
	private static final String VERIFY_DRIVER = "verify_driver";
	private static final String STATUS_DRIVER = "status_driver";
	private static final String RESULT_DRIVER = "result_driver";
	private static final String VERIFY_VEHICLE = "verify_vehicle";
	private static final String STATUS_VEHICLE = "status_vehicle";
	private static final String BASIC_VEHICLE = "basic_vehicle";
	private static final String VIN = "vin";
	private static final String RESULT_VEHICLE = "result_vehicle";

}
