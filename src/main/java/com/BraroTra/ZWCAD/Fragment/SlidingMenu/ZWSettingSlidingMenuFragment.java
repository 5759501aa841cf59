package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import com.BraroTra.ZWCAD.Fragment.ZWSettingFragment;

/**
 * The settings screen as the sliding menu's content (SETTING_MENU). It is ZWSettingFragment,
 * tagged as sliding-menu content.
 */
public class ZWSettingSlidingMenuFragment extends ZWSettingFragment implements SlidingMenuContent {

}
