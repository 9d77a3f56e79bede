/*
 * Serializes the shared answer list in Paper.answerCard by hand into a JSON array string, with one
 * object per card holding qId, seq, qGrp and an aItem array. Cards of type 35 put each answer into
 * aItem as its own string. All other cards join their answers into a single string. Every answer
 * passes through escape, so quotes, backslashes and control characters are escaped in the output.
 */
package com.dy.ebssdk.util;

import android.util.Log;

import com.dy.ebssdk.bean.AnswerCard;

import java.util.List;

public class AnswerUtil {

    public static String GetPostJosn() {
        List<AnswerCard> answerCard = Paper.answerCard;
        String jsonData = "[";
        // Only the last card is written without a trailing comma, which keeps the array well
        // formed, and an empty list yields []. qId is written without quotes, while seq and qGrp
        // are quoted.
        for (int i = 0; i < answerCard.size(); i++) {
            AnswerCard answerCard1 = answerCard.get(i);
            if (i == answerCard.size() - 1) {
                if (answerCard1.getqType() == 35) {
                    jsonData = jsonData + "{" + "\"qId\":" + answerCard1.getQid() + ","
                            + "\"seq\":" + "\"" + answerCard1.getqSeq() + "\"" + ","
                            + "\"qGrp\":" + "\"" + answerCard1.getGid() + "\""
                            + ", \"aItem\":[" + getSubB(answerCard1.getAnswerList()) + "]"
                            + "}";
                } else {
                    jsonData = jsonData + "{" + "\"qId\":" + answerCard1.getQid() + ","
                            + "\"seq\":" + "\"" + answerCard1.getqSeq() + "\"" + ","
                            + "\"qGrp\":" + "\"" + answerCard1.getGid() + "\""
                            + ", \"aItem\":[" + getSubC(answerCard1.getAnswerList()) + "]"
                            + "}";
                }
            } else {
                if (answerCard1.getqType() == 35) {
                    jsonData = jsonData + "{" + "\"qId\":" + answerCard1.getQid() + ","
                            + " \"seq\":" + "\"" + answerCard1.getqSeq() + "\"" + ","
                            + "\"qGrp\":" + "\"" + answerCard1.getGid() + "\""
                            + ",\"aItem\":[" + getSubB(answerCard1.getAnswerList()) + "]"
                            + "}" + ",";
                } else {
                    jsonData = jsonData + "{" + "\"qId\":" + answerCard1.getQid() + ","
                            + " \"seq\":" + "\"" + answerCard1.getqSeq() + "\"" + ","
                            + "\"qGrp\":" + "\"" + answerCard1.getGid() + "\""
                            + ",\"aItem\":[" + getSubC(answerCard1.getAnswerList()) + "]"
                            + "}" + ",";
                }
            }

        }
        jsonData = jsonData + "]";
        return jsonData;

    }

    public static String getSubC(List<String> content) {
        // Answers are concatenated with no separator inside one pair of quotes: ["A","C"] gives
        // "AC", and an empty list gives "". A null answer becomes the text null, because escape
        // returns null and string concatenation prints it.
        String tmp = "\"";
        for (String s : content) {
            tmp += escape(s);
        }
        Log.i("AAAAA", "-----------=================" + tmp);
        tmp += "\"";
        return tmp;
    }
    public static String getSubB(List<String> content) {
        String tmp = "";
        // Each answer is quoted separately and joined by commas: ["x","y"] gives "x","y". An empty
        // list gives an empty string, so aItem becomes [].
        for (int i = 0; i < content.size(); i++) {
            if (i == content.size()-1) {
                tmp += "\"" + escape(content.get(i)) + "\"";
            } else {
                tmp += "\"" + escape(content.get(i)) + "\"" + ",";
            }
        }
        Log.i("AAAAA", "-----------=============" + tmp);
        return tmp;
    }

    /*转义JSON字符串中的反斜杠和引号*/
    private static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.replace("\\", "\\\\").replace("\"", "\\\"").toCharArray()) {
            sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.toString();
    }
}
