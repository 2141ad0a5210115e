/*
 * Holds constant key names for request values: session id, dataset, parameters and a data ACL
 * rule.
 */
package cn.com.cyrevel.framework.mvc;

public class ToriRequest {

	public static final String SESSION_ID="sessionId";
	public static final String DATASET="dataset";
	public static final String PARAMETERS="parameters";
	public static final String PARAMETER_DATA_ACL_RULE="dataAclRule";
}
