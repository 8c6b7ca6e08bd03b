package com.cyririo.template.views;

import android.widget.PopupWindow;

/**
 * PopupWindow type of a field PersonalFragment declares and never fills.
 */
public class SelectPicPopupWindow extends PopupWindow {
}
