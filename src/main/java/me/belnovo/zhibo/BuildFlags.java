/*
 * Build environment flags; all three are false, so startup picks the default live host.
 */
package me.belnovo.zhibo;

public final class BuildFlags {

    public static final Boolean IS_DEV = false;

    public static final Boolean IS_TEST = false;

    public static final Boolean IS_PRE = false;
}
