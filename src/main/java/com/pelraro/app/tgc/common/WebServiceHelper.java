/*
 * Builds and sends a SOAP 1.1 request with ksoap2 and returns the decoded first property of the
 * reply. Callers set the namespace, endpoint URL, method name and string parameters through a
 * constructor or the setters, then call loadMessage. loadMessage signs the parameters, numbers the
 * properties int0, int1, int2 and so on, retries the HTTP call and decodes the result. The state
 * is held in plain instance fields, so a setter called between two loadMessage calls changes the
 * next request.
 */
package com.pelraro.app.tgc.common;

import android.annotation.SuppressLint;

import com.pelraro.app.tgc.util.Base64;
import com.pelraro.app.tgc.util.CommonUtil;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceHelper {

	private String namespace = "http://webservice.app.example";//命名空间
	private String wsdl = "http://app-service.example/services/AppService";//访问地址
	
	private String method = null;//webservice调用方法名
	/**
	 * Sent in array order after the signature; when null, the request carries only the user and
	 * the signature.
	 */
	private String[] params = null;
	
	private String serviceUser = "test";
	private String serviceKey = "SERVICE_KEY_PLACEHOLDER";
	
	/**
	 * Passed to HttpTransportSE as the timeout in milliseconds for each attempt.
	 */
	private int timeoutTime = 15000;
	
	public WebServiceHelper(){
		
	}
	
	public WebServiceHelper(String method){
		this.method = method;
	}

	public WebServiceHelper(String namespace,String wsdl,String method){
		this.namespace = namespace;
		this.wsdl = wsdl;
		this.method = method;
	}

	public WebServiceHelper(String namespace,String wsdl,String method,String[] params){
		this.namespace = namespace;
		this.wsdl = wsdl;
		this.method = method;
		this.params = params;
	}
	
	public WebServiceHelper(String method,String[] params){
		this.method = method;
		this.params = params;
	}
	
	
	@SuppressLint("DefaultLocale")
	public String loadMessage() throws Exception{
		String returnStr = null;
		// Returns null rather than throwing when CommonUtil reports any of the three as empty.
		if(CommonUtil.objectIsNull(namespace) || CommonUtil.objectIsNull(wsdl) || CommonUtil.objectIsNull(method)){
			System.out.println("提示：namespace,wsdl,method这三个参数值都不能为空值");
			return returnStr;
		}
		SoapObject request = new SoapObject(namespace, method);
		
		System.out.println("webservice>>>>>"+method);
		
		// int0 always carries the service user, because the server matches properties by these
		// positional names.
		request.addProperty("int0", serviceUser);
		
		//进行签名验证：将参数值组合后，进行md5加密
		StringBuilder validatorBuilder = new StringBuilder();
		
		if(params != null){
			for(String paramStr : params){
				validatorBuilder.append(CommonUtil.objectToString(paramStr));
			}
		}
		
		validatorBuilder.append(serviceKey);
		// For params {"a","b"} the signature is the lowercase MD5 of "ab" followed by serviceKey,
		// sent as int1; with no params it is the MD5 of the key alone.
		request.addProperty("int1", CommonUtil.MD5(validatorBuilder.toString()).toLowerCase());
		
		if(params != null){
			for(int i = 0,length = params.length; i < length; i++){
				request.addProperty("int"+(i+2), params[i]);//int1是签名，因此这里得添加2个变量才能和后台(将签名定义为第一个属性)相匹配
			}
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(wsdl,timeoutTime);
		androidHttpTransport.debug = false;

		//最多尝试调用5次，每次失败后等待300毫秒
		int currentCount = 1;
		while(currentCount <= 5){
			try {
				// The SOAP action is the namespace and the method name joined by a slash.
				androidHttpTransport.call(namespace + "/" + method, envelope);
				break;
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			currentCount++;
			// Each failed attempt waits 300 ms; after the fifth failure the count reaches 6 and
			// the method throws, so a call that fails every time waits 1500 ms on top of the
			// timeouts. Exception types not caught above leave the loop at once without a retry.
			Thread.sleep(300);
			if(currentCount >= 6){
				throw new Exception("调用webservice失败：可能是网络出现异常");
			}
		}
		
		// Property 0 of the reply body holds the text that Base64.decodeUTF8 turns into the
		// returned string.
		SoapObject soapObject = (SoapObject)envelope.bodyIn;
		System.out.println(soapObject.toString());
		returnStr = Base64.decodeUTF8(soapObject.getProperty(0).toString());//得到接口返回值
		System.out.println("webservice调用成功"+method);
		System.out.println("webservice>>>" + returnStr);
		return returnStr;
	}
	
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getWsdl() {
		return wsdl;
	}

	public void setWsdl(String wsdl) {
		this.wsdl = wsdl;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

}
