/*
 * Icon styling settings; the three strings start null and the size factor starts at zero.
 */
package com.syvinor.studio.model2;

public class IconTheme {
    public String icon_tint;
    public String front_panel;
    public String icon_mask;
    public float icon_size_factor;

    public IconTheme(){
        icon_size_factor  =0f;
    }
}
