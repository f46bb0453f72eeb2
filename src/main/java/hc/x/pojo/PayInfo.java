/*
 * Parses a payment request from JSON and keeps the raw text alongside the parsed fields. The
 * constructor requires every key and rejects bad input as a whole. getPayParam joins server, role,
 * local id, pay type and extra argument with underscores, and toJsonString emits only serverID and
 * passport. Setters change the parsed fields but not paramJson, so toString can differ from the
 * getters after a set.
 */
package hc.x.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {

	//json参数
	private String paramJson;
	//平台id
	private  final String os="2";
	
	   
	//游戏服务器id
	private String serverID;	
	
	//通行证ID
	private String passport;
	//金额
	private String amount;
	
	private String roleId;
	private String localId;
	private String payType;
	private String arg;  //扩展参数
	
	public PayInfo(String jsonstr)
	{
		this.paramJson=jsonstr;
		JSONObject json=null;
		// Every key must be present: a missing key or malformed JSON throws
		// IllegalArgumentException, so no half-filled payment reaches the caller.
		try {
			json=new JSONObject(jsonstr);
			this.passport=json.getString("passport");
			this.serverID=json.getString("serverID");
			// The server id gets a fixed "_2" suffix, so "101" is stored as "101_2", and that
			// suffixed form starts getPayParam's output.
			this.serverID+="_2" ;
			this.amount=json.getString("amount");
			
			this.roleId=json.getString("roleId");
			this.localId=json.getString("localId");
			this.payType=json.getString("payType");
			this.arg=json.getString("arg");
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("bad pay info: " + jsonstr, e);
		}
		
	}
	
	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String toJsonString()
	{
		JSONObject jso=new JSONObject();
		// A failed put is printed and the object built so far is returned, so the result may lack
		// a key.
		try{
		jso.put("serverID", this.serverID);
		jso.put("passport", this.passport);
		}
		catch (JSONException e) {
				e.printStackTrace();
		}
		return jso.toString();
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getParamJson() {
		return paramJson;
	}

	public void setParamJson(String paramJson) {
		this.paramJson = paramJson;
	}

	/**
	 * Returns the constructor's raw input, not the current field values.
	 */
	@Override
	public String toString() {
		
		return this.paramJson;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getLocalId() {
		return localId;
	}
	public void setLocalId(String localId) {
		this.localId = localId;
	}
	public String getpayType() {
		return payType;
	}
	public void setpayType(String payType) {
		this.payType = payType;
	}
	public String getarg() {
		return arg;
	}
	public void setarg(String arg) {
		this.arg = arg;
	}
	
	/**
	 * With serverID "101_2", roleId "7", localId "3", payType "1" and arg "x", this gives
	 * "101_2_7_3_1_x"; a null field appears as "null" through string concatenation.
	 */
	public String getPayParam(){
		return this.getServerID()+"_"+
		this.getRoleId()+"_"+
		this.getLocalId()+"_"+
		this.getpayType()+"_"+
		this.getarg();
		
	}
	public String getAcountId() {
		
		return this.acountId;
	}
	
	public String getOs() {
		
		return this.os;
	}
	private String acountId;

}
