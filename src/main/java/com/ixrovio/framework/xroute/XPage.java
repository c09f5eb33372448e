package com.ixrovio.framework.xroute;

/**
 * A parsed route descriptor. type is "activity", "fragment" or "class"; the target class is
 * packageName + "." + simpleName.
 */
public class XPage {
    public String type;
    public String nameAlias;
    public String packageName;
    public String simpleName;
}
