package com.selterex.im;

import com.selterex.activity.IMConversationActivity;

/**
 * 即时通讯首页：登录成功后打开，显示已登录IM的会话列表
 */
public class FragmentTabs extends IMConversationActivity {
}
