/*
 * Shared fonts and colours for the UI. The fields are public, static and not final, so reassigning
 * one affects any code that reads it afterwards.
 */
package org.jaltetix.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * UI constants
 *
 */
public class UIConst {
    /**
     * Each font is SansSerif. Sizes 12 to 16 are bold, the rest plain. ButtonBar takes largeFont
     * when it is constructed.
     */
    public static Font tinyFont = new Font("SansSerif", Font.PLAIN, 8);
    public static Font smallFont = new Font("SansSerif", Font.BOLD, 12);
    public static Font mediumFont = new Font("SansSerif", Font.BOLD, 14);
    public static Font largeFont = new Font("SansSerif", Font.BOLD, 16);
    public static Font veryLargeFont = new Font("SansSerif", Font.PLAIN, 18);
    public static Font hugeFont = new Font("SansSerif", Font.PLAIN, 20);

    public static Color bgGrey = Color.gray;
    public static Color bgLGrey = Color.lightGray;
    public static Color bgLYellow = new Color(0xff, 0xff, 0xcc);
    public static Color bgMYellow = new Color(0xff, 0xff, 0x80);
    public static Color bgOrange = new Color(0xff, 0xc0, 0x00);
    public static Color bgLGreen = new Color(0xa0, 0xff, 0xa0);
    public static Color bgMGreen = new Color(0x00, 0xc0, 0x00);
    public static Color bgGreen = new Color(0x00, 0x80, 0x00);
    public static Color bgLBlue = new Color(0xa0, 0xa0, 0xff);
    /**
     * PrefDialog switches a button to bgButtonPressed while its action runs, then back to
     * bgButton.
     */
    public static Color bgButton = Color.lightGray;
    public static Color bgButtonPressed = Color.gray;
    public static Color appNameColour = new Color(0x8c, 0x08, 0x18);
    public static Color textColour = Color.black;
    public static Color warningTextColour = Color.blue;
    public static Color warningBgColour = Color.orange;
    public static Color errorTextColour = Color.white;
    public static Color errorBgColour = Color.red;

}
