/*
 * Declares no members; it is ListUtil.Converter under another name.
 */
package me.belnovo.zhibo.ui;

import me.belnovo.zhibo.utils.ListUtil;

public interface ActivityEventListener<A, B> extends ListUtil.Converter<A, B> {
}
