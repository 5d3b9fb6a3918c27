// Stand-in for the push SDK: the keys and commands of the payload broadcast the app's receiver handles.
package com.igexin.sdk;

public class PushConsts {
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
}
