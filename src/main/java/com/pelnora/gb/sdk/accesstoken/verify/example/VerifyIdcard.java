/*
 * Runs one ID-card verification from start to finish. It gets an access token and POSTs the sample
 * identity fields to the verify URL. If the reply carries error 40003, it fetches a new token and
 * resends once. It then takes the task id from the reply and polls the result URL until the server
 * stops answering 44206 or 40003. Each request carries a token fetched for it by getToken,
 * ConfigServer supplies all URLs and credentials, and HttpUtil does the transport.
 */
package com.pelnora.gb.sdk.accesstoken.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;
import com.pelnora.gb.sdk.util.json.JSONObject;

import java.util.HashMap;

/**
 * 身份证验证示例
 */
public class VerifyIdcard
{
    /**
     * Runs one full ID-card verification against the host configured in pelnora.properties; any
     * LWException from the token step ends the program.
     */
    public static void main( String[] args ) throws LWException{
        VerifyIdcard aVerifyIdcard = new VerifyIdcard();
        aVerifyIdcard.example();
    }

    public void  example() throws LWException{
        String sUrl = ConfigServer.getInstance().getVerifyIdcardUrl();
        //请求方法
        String sRequestMethod = "POST";
        HashMap<String,Object> hParams = new HashMap<String,Object>();
        // Because access_token is present, HttpUtil.send does not add app_id, timestamp or
        // signature to this request.
        hParams.put("access_token",getToken());
        hParams.put("sfzh","511022197604124698");
        hParams.put("xm","张三");
        hParams.put("csrq","19760412");
        // csrq4 and csrq6 carry the leading four and six digits of csrq: 19760412 gives 1976 and
        // 197604.
        hParams.put("csrq4","1976");
        hParams.put("csrq6","197604");
        hParams.put("zz","四川省省");
        hParams.put("xb","1");
        hParams.put("mz","01");
        String sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
        System.out.println("sResponeContent::" + sResponeContent);
        JSONObject jsonResult = new JSONObject(sResponeContent);
        int nError = jsonResult.getInt("error");
        // Only one resend is made; the second response goes to getTid without its error code being
        // checked.
        if (nError == 40003) {
            System.out.println("invalid token，retry send request.");
            // Replacing the value in the same map leaves every other field unchanged for the
            // resend.
            hParams.put("access_token", getToken());
            sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
            System.out.println("sResponeContent::" + sResponeContent);
        }
        String sTid = VerifyUtil.getTid(sResponeContent);
        System.out.println("sTid::" + sTid);
        String sResult = getResult(sTid);
        System.out.println("sResult::" + sResult);
    }


    /**
     * Polls again after a one second pause while the server answers 44206 or 40003, with no retry
     * limit.
     */
    private String getResult(String sTid) throws LWException{
        String sUrl = ConfigServer.getInstance().getResultIdcardUrl();
        while (true) {
            // A new map is built on each pass with a token fetched for that request, so every poll
            // carries the newest token.
            HashMap<String,Object> resultParams = new HashMap<String,Object>();
            resultParams.put("access_token", getToken());
            resultParams.put("tid", sTid);
            String sRequestMethod = "GET";
            String sResult =  HttpUtil.send(sUrl, resultParams, sRequestMethod);
            //处理结果
            HashMap<String, Object> resultMap = VerifyUtil.handleResult(sResult);
            int nError = (Integer)resultMap.get("error");
            if (nError == 44206) {//任务未完成则间隔后重新请求
                System.out.println("Please wait task response. " + sResult);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
               // Each pass fetches a fresh token, so retrying also renews an expired token.
               continue;
            } else if (nError == 40003) { //Token 失效， 刷新
                System.out.println("invalid token，retry send request.");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Any other code, whether success or a different error, ends the loop and the raw
            // response text is returned.
            return sResult;
        }
    }

    /**
     * Step 0 从API获取accessToken
     * @return  accessToken
     */
    private String getToken() throws LWException{
        HashMap<String,Object> hParams = new HashMap<String,Object>();
        hParams.put("app_id",ConfigServer.getInstance().getAppId());
        hParams.put("app_secret",ConfigServer.getInstance().getAppSecret());
        String sGetTokenUrl = ConfigServer.getInstance().getTokenUrl();
        String sRequestMethod = "GET";
        // A 40003 reply is logged and the request repeated at once, with no pause or limit; any
        // other non-zero code throws.
        while (true) {
            String sResponeContent = HttpUtil.send(sGetTokenUrl, hParams, sRequestMethod);
            JSONObject jsonResult = new JSONObject(sResponeContent);
            int nError = jsonResult.getInt("error");
            if(nError == 40003) {
                System.out.println("token_result::"+sResponeContent);
                continue;
            }
            else if(nError != 0 ) {
                throw new LWException("Get access token error. " + "token_result::"+sResponeContent);
            }
            // On error 0 the token is read from data.access_token in the response JSON.
            String sAccessToken = jsonResult.getJSONObject("data").getString("access_token");
            return sAccessToken;
        }
    }


}
