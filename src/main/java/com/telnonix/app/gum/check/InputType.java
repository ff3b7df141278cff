/*
 * Lists the kinds of input a view meta can be tagged with.
 */
package com.telnonix.app.gum.check;

public enum InputType {
	Text, TextArea, Emall, Number, Phone, Image, Select, Date, CheckBox, Radio, Cat
}
