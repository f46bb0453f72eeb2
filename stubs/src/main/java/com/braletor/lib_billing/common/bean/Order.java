// Stand-in for the billing framework's order bean (event 1106 carries it as JSON with these field names).
package com.braletor.lib_billing.common.bean;

public class Order {
	public String orderId;
	public String iapId;
	public String cpOrderId;
	public int realCurrencyAmount;
	public int serverId;
	public String roleId;
	public String roleName;
	public int roleLevel;

	public String getOrderId() {
		return orderId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public int getRealCurrencyAmount() {
		return realCurrencyAmount;
	}

	public int getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}
}
