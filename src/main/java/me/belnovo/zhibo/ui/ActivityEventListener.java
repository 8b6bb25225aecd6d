package me.belnovo.zhibo.ui;

import me.belnovo.zhibo.utils.ListUtil;

public interface ActivityEventListener extends ListUtil.Converter{
}
