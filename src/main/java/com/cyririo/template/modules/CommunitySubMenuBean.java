package com.cyririo.template.modules;

import java.io.Serializable;

/**
 * 子菜单项
 */
public class CommunitySubMenuBean implements Serializable {

}
