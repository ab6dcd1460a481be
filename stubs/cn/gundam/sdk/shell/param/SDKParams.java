// Stand-in for the UC game SDK: the named parameters of an SDK call.
package cn.gundam.sdk.shell.param;

import java.util.LinkedHashMap;

public class SDKParams extends LinkedHashMap<String, Object> {
}
