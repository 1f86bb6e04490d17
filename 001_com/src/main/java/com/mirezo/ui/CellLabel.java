package com.mirezo.ui;

import javax.swing.JLabel;

/**
 * Label used to render list cells.
 */
public class CellLabel extends JLabel {
}
