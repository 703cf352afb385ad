/*
 * Reads rich-text XML with an XmlPullParser and turns it into either a list of TextFont entries or
 * plain text. Parser walks font elements, taking colour and face from attributes and size from
 * whichever of three ApplicationResources size tags wraps the text. It takes image entries from
 * imageurl elements, and each finished element goes to getTextFontList, which splits it into one
 * entry per character or line break. ParseXMLData instead joins the text of the same tags into one
 * string with newlines. Both rewrite "<br>" and "&nbsp;" as plain text before parsing, since
 * neither is well-formed XML. Parser also stores the last face value in the shared
 * ApplicationResources.gTextFont.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.jaldazo.smartpen.t_one_zero_one.bean.TextFont;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	private static String TAG = "XmlParser";
	private String xmlString;

	public static List<TextFont> Parser(String str) {

		List<TextFont> mTextFontList = null;
		
		// Null or empty input returns null, not an empty list.
		if(str == null || str.isEmpty()) {
			return mTextFontList;
		}

		// The "br" marker is split on later to rebuild "<br>" inside each element's char data.
		str = str.replaceAll("<br>", "br");
		str = str.replaceAll("&nbsp;", " ");
		mTextFontList = new ArrayList<TextFont>();
		
		TextFont textFont = null;
		InputStream is = null;
		// 由Android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmlParser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		try {
			is = new ByteArrayInputStream(str.getBytes("UTF-8"));
			// A failure here is only logged. Any exception in the loop below ends parsing, and the
			// method returns the entries added so far.
			xmlParser.setInput(is, "UTF-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.i(TAG, "XmlPullParserException: " + e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Running character offset across all elements: a line break counts as one and an image
		// counts as the length of its text.
		int index = 0;
		
		try {
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:

					String tagName = xmlParser.getName();
					
					Log.i(TAG, "tagName = " + tagName);
					
					// The TextFont created here is filled by the size tags inside this font
					// element and added to the list at the font end tag. A size tag before any
					// font tag would use a null TextFont.
					if("font".equals(tagName)) {
						textFont = new TextFont();
						int numAttr = xmlParser.getAttributeCount();
						for(int i = 0; i < numAttr; i++) {
							String attrName = xmlParser.getAttributeName(i);
							String attrValue = xmlParser.getAttributeValue(i);
							if("color".equals(attrName)) {
								// Color and face are parsed as decimal ints. A non-numeric value
								// throws, and the outer catch then ends the whole parse.
								textFont.setTextColor(Utils.UnSignedToSigned(Integer.parseInt(attrValue)));
							} else if ("size".equals(attrName)) {
								// size is taken from the size tag, not from this attribute
							} else if ("face".equals(attrName)) {
								ApplicationResources.gTextFont = Integer.parseInt(attrValue);
								textFont.setTextFont(Integer.parseInt(attrValue));
							}
						}
					} else if (ApplicationResources.smallTextSizeStates.equals(tagName)) {
						textFont.setTextSize(ApplicationResources.smallTextSize);
						// Only the event right after the size tag is read as its text. If that
						// event is not TEXT, the tag sets the size but adds no text.
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							// Example: text "abbrcd" at index 0 splits into "ab", "cd". retValue
							// becomes "ab<br>cd", start is 0, index goes 2 then 5, and end is 5.
							// Without a break, end is not set here.
							String[] ret = tagValue.split("br");
							String retValue = "";
							for (int i = 0; i < ret.length; i++) {
								if(i == 0) {
									retValue += ret[i];
									textFont.setStart(index);
									index += ret[i].length();
								} else {
									retValue += "<br>" + ret[i];
									index += (ret[i].length() + 1);
									textFont.setEnd(index);
								}
							}
							// split drops trailing empty strings, so a trailing break has to be
							// re-added by hand.
							if(tagValue.endsWith("br")) {
								retValue += "<br>";
								index += 1;
								textFont.setEnd(index);
							}
							tagValue = retValue;
							textFont.setCharType("text");
							textFont.setCharData(tagValue);
						}
					} else if (ApplicationResources.middleTextSizeStates.equals(tagName)) {
						// Same handling as the small size tag, but with the middle size.
						textFont.setTextSize(ApplicationResources.middleTextSize);
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							String[] ret = tagValue.split("br");
							String retValue = "";
							for (int i = 0; i < ret.length; i++) {
								if(i == 0) {
									retValue += ret[i];
									textFont.setStart(index);
									index += ret[i].length();
								} else {
									retValue += "<br>" + ret[i];
									index += (ret[i].length() + 1);
									textFont.setEnd(index);
								}
							}
							if(tagValue.endsWith("br")) {
								retValue += "<br>";
								index += 1;
								textFont.setEnd(index);
							}
							tagValue = retValue;
							textFont.setCharType("text");
							textFont.setCharData(tagValue);
						}
					} else if (ApplicationResources.bigTextSizeStates.equals(tagName)) {
						// Same handling as the small size tag, but with the big size.
						textFont.setTextSize(ApplicationResources.bigTextSize);
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							String[] ret = tagValue.split("br");
							String retValue = "";
							for (int i = 0; i < ret.length; i++) {
								if(i == 0) {
									retValue += ret[i];
									textFont.setStart(index);
									index += ret[i].length();
								} else {
									retValue += "<br>" + ret[i];
									index += (ret[i].length() + 1);
									textFont.setEnd(index);
								}
							}
							if(tagValue.endsWith("br")) {
								retValue += "<br>";
								index += 1;
								textFont.setEnd(index);
							}
							tagValue = retValue;
							textFont.setCharType("text");
							textFont.setCharData(tagValue);
						}
					} else if ("imageurl".equals(tagName)) {
						// The image entry stands as one object-replacement character, but index
						// advances by the length of the text. The picture path is the src attribute.
						String src = xmlParser.getAttributeValue(null, "src");
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							textFont = new TextFont();
							textFont.setCharType("img");
							String tagValue = xmlParser.getText();
							Log.i(TAG, "tagValue = " + tagValue);
							textFont.setPicPath(src != null ? src : tagValue);
							textFont.setCharData("\uFFFC");
							textFont.setStart(index);
							index += tagValue.length();
							textFont.setEnd(index);
						} else if (eventType == XmlPullParser.END_TAG && src != null) {
							textFont = new TextFont();
							textFont.setCharType("img");
							textFont.setPicPath(src);
							textFont.setCharData("\uFFFC");
							textFont.setStart(index);
							textFont.setEnd(index);
							mTextFontList = getTextFontList(mTextFontList, textFont);
						}
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					String endName = xmlParser.getName();
					Log.i("ANDROID_LAB", "[End tag]" + endName);
					// After a size tag or image text is read, the loop's next() lands on these end
					// tags. That is where the current TextFont is split into per-character
					// entries.
					if ("font".equals(endName) || "imageurl".equals(endName)) {
                        if (textFont != null) {
							mTextFontList = getTextFontList(mTextFontList, textFont);
						}
					}
					break;
					
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception: " + e);
		}
		
		return mTextFontList;
	}

    /**
     *  @Description: split the text of one parsed element into single-character
     *      TextFont entries (line breaks as "<br>") and append them to the list.
     */
	private static List<TextFont> getTextFontList(List<TextFont> mTextFontList, TextFont textFont) {
        // The list must be non-null. Each new entry's start and end come from its position in the
        // list (len, len+1), replacing the offsets Parser set.
        if(textFont != null) {
            int len = mTextFontList.size();
            String charStr = textFont.getCharData();
            Log.i(TAG, "charStr = " + charStr.toString());
            if(!charStr.isEmpty()) {
                String[] ret = charStr.split("<br>");
                for (int j = 0; j < ret.length; j++) {
                    Log.i(TAG, "ret[" + j + "] = " + ret[j].length());
                    // A leading empty segment, from char data that begins with "<br>", is skipped.
                    // That way the next segment emits the single break entry before its
                    // characters.
                    if(j != 0 || !ret[j].isEmpty()) {
                        // Every segment after the first was preceded by a break, so a "<br>" entry
                        // is added before it, even when the segment is empty.
                        if(j != 0) {
                            TextFont textFont2 = new TextFont();
                            textFont2.setCharType(textFont.getCharType());
                            textFont2.setPicPath(textFont.getPicPath());
                            textFont2.setCharData("<br>");
                            textFont2.setTextColor(textFont.getTextColor());
                            textFont2.setTextSize(textFont.getTextSize());
                            textFont2.setTextFont(textFont.getTextFont());
                            textFont2.setStart(len);
                            textFont2.setEnd(len + 1);
                            mTextFontList.add(textFont2);
                            len += 1;
                        }

                        for (int i = 0; i < ret[j].length(); i++){
                            String ch = ret[j].substring(i, i + 1);
                            TextFont textFont2 = new TextFont();
                            textFont2.setCharType(textFont.getCharType());
                            textFont2.setPicPath(textFont.getPicPath());
                            textFont2.setCharData(ch);
                            textFont2.setTextColor(textFont.getTextColor());
                            textFont2.setTextSize(textFont.getTextSize());
                            textFont2.setTextFont(textFont.getTextFont());
                            textFont2.setStart(len);
                            textFont2.setEnd(len + 1);

                            // A space is dropped only while the list is still empty, so leading
                            // spaces of the whole result vanish. len is not advanced for a dropped
                            // space.
                            if(ch.equals(" ")) {
                                if(mTextFontList.size() != 0) {
                                    mTextFontList.add(textFont2);
                                    len += 1;
                                }
                            } else {
                                mTextFontList.add(textFont2);
                                len += 1;
                            }
                        }
                    }
                }
                // split drops trailing empty segments, so this adds the break that ended the char
                // data.
                if(charStr.endsWith("<br>")) {
                    TextFont textFont2 = new TextFont();
                    textFont2.setCharType(textFont.getCharType());
                    textFont2.setPicPath(textFont.getPicPath());
                    textFont2.setCharData("<br>");
                    textFont2.setTextColor(textFont.getTextColor());
                    textFont2.setTextSize(textFont.getTextSize());
                    textFont2.setTextFont(textFont.getTextFont());
                    textFont2.setStart(len);
                    textFont2.setEnd(len + 1);
                    mTextFontList.add(textFont2);
                }
            }
        }

        return mTextFontList;
    }
	
	public static String getXmlString(String src) {
		// Removes the FontConfig wrapper by plain text replacement, not by parsing.
		return src.replace("<FontConfig>", "").replace("</FontConfig>", "");
	}
	
	public static String ParseXMLData(String xmlData) {
		// Null or empty input yields "".
		if (TextUtils.isEmpty(xmlData)) {
			return "";
		}
		// "<br>" becomes the word LineBreak so the XML stays parseable. Example: size-tag text
		// "hi<br>yo" comes back as "hi\nyo" through the final replace.
		xmlData = xmlData.replaceAll("&nbsp;", " ").replaceAll("<br>", "LineBreak");
		
		StringBuffer content = new StringBuffer();
		// 由Android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// A failure here is only logged. Any exception in the loop is caught below, and the
			// text gathered so far is returned.
			xmlParser.setInput(new StringReader(xmlData));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.i(TAG, "XmlPullParserException: " + e);
		}

		int eventType;
		try {
			eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:

					String tagName = xmlParser.getName();
					
					Log.i(TAG, "tagName = " + tagName);
					if("font".equals(tagName)) {
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.nextText();
							content.append(tagValue);
							Log.i(TAG, "tagValue = " + tagValue);
						}
					} else if (ApplicationResources.smallTextSizeStates.equals(tagName)) {
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							content.append(tagValue);
							Log.i(TAG, "tagValue = " + tagValue);
						}
					} else if (ApplicationResources.middleTextSizeStates.equals(tagName)) {
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							content.append(tagValue);
							Log.i(TAG, "tagValue = " + tagValue);
						}
					} else if (ApplicationResources.bigTextSizeStates.equals(tagName)) {
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							content.append(tagValue);
							Log.i(TAG, "tagValue = " + tagValue);
						}
					} else if ("br".equals(tagName)) {
						// Handles self-closed br elements, because literal "<br>" was already
						// rewritten above.
						content.append("\n");
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							content.append(tagValue);
							Log.i(TAG, "tagValue = " + tagValue);
						}
					} else if ("img".equals(tagName)) {
						// The first attribute of img is only logged and adds nothing to the
						// output.
						String tagValue = xmlParser.getAttributeValue(0);
						Log.i(TAG, "tagValue = " + tagValue);
					} else if ("src".equals(tagName)) {
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							content.append(tagValue);
							Log.i(TAG, "tagValue = " + tagValue);
						}
					} else if ("imageurl".equals(tagName)) {
						eventType = xmlParser.next();
						if(eventType == XmlPullParser.TEXT) {
							String tagValue = xmlParser.getText();
							content.append(tagValue);
							Log.i(TAG, "tagValue = " + tagValue);
						}
					}

					break;
					
				case XmlPullParser.END_TAG:
					String endName = xmlParser.getName();
					break;
					
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception: " + e);
		}
		String string = content.toString().replaceAll("LineBreak", "\n");
		return string;
	}
}
