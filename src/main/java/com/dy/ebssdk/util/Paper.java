/*
 * Static, process-wide state for one exam paper: its mode, user, ids, question groups, and the
 * answer card list that AnswerUtil serializes. makeAnswerCard flattens the question groups into
 * answer cards, copying each question's ids, sequence, score, type and answers. It also marks
 * whether each question was answered and whether the answer was right. Questions of type 35 or 40
 * are graded position by position, and every other type is graded by membership in the correct
 * answer list.
 */
package com.dy.ebssdk.util;

import android.util.Log;

import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.bean.QuestionGrps;

import java.util.ArrayList;
import java.util.List;

public class Paper {

    /**
     * Starts in ANSWER mode; MODEL holds the two mode values.
     */
    public static int Model = MODEL.ANSWER; /*当前的试卷模式*/
    public static String testUserName = "user"; /*当前的用户名称*/

    public static String paperTitle = "";
    public static int bankId;
    public static int paperId;
    public static int p2bId;

    public static int ansId;   /*ansId 即答题纪录id*/

    public static List<QuestionGrps> questionGrps = new ArrayList<>();

    /**
     * Read by AnswerUtil.GetPostJosn when it builds the answer JSON. Being static, one list is
     * shared by every caller.
     */
    public static List<AnswerCard> answerCard = new ArrayList<>();

    /*测试方法，原样返回数据*/
    public static List<QuestionGrps> processQuestion(List<QuestionGrps> questionGrps) {
        // Returns the same list object it was given.
        return questionGrps;
    }

    /*AnswerCard*/
    public static List<AnswerCard> makeAnswerCard(List<QuestionGrps> questionGrpes) {
        List<AnswerCard> answerCard = new ArrayList<>();
        // abs counts from 0 across all groups, and i is bumped once more after each group, so one
        // value is skipped between groups. Groups of 2 and 3 questions give 0, 1, then 3, 4, 5.
        int i = -1;
        for (int p = 0; p < questionGrpes.size(); p++) {
            List<Question> questions = questionGrpes.get(p).getQuestions();
            for (int q = 0; q < questions.size(); q++) {
                AnswerCard answerCard1 = new AnswerCard();
                ++i;
                answerCard1.setAbs(i);
                answerCard1.setqSeq(questions.get(q).getSeq());
                answerCard1.setScore(questions.get(q).getScore());
                answerCard1.setgType(questionGrpes.get(p).getName());

                answerCard1.setQid(questions.get(q).getId());
                answerCard1.setPaper2qId(questions.get(q).getP2qId());

                answerCard1.setqType(questions.get(q).getType());
                answerCard1.setGid(questions.get(q).getqGrp());

                // Types 35 and 40 take the blank answer lists and use positional grading. All
                // other types take the choice lists and use membership grading.
                if (questions.get(q).getType() == 35 || questions.get(q).getType() == 40) {/*填空或者多选*/
                    answerCard1.setRanswerList(questions.get(q).getAnalyze().getFuckBlankCorrentAns());
                    answerCard1.setAnswerList(questions.get(q).getAnswers().getFuckBlankUserAns());
                    answerCard1.isRight = RightBlankAnsC(answerCard1.getAnswerList(), answerCard1.getRanswerList());
                } else {/*单选或者多选*/
                    answerCard1.setRanswerList(questions.get(q).getAnalyze().getFuckCorrectAns());
                    answerCard1.setAnswerList((questions.get(q).getAnswers().getFuckUserAns()));
                    answerCard1.isRight = RightNormAnsC(answerCard1.getAnswerList(), answerCard1.getRanswerList());

                }
                // isAnswered depends only on the choice-style user answer list being non-empty,
                // whatever the question type.
                if (questions.get(q).getAnswers().getFuckUserAns().size() != 0) {/*判断是否已经答题*/
                    answerCard1.isAnswered = true;
                }

                answerCard.add(answerCard1);
            }
            ++i;
        }

        return answerCard;
    }


    /*填空题正确与否*/
    public static Boolean RightBlankAnsC(List<String> userNormItemsAnswer, List<String> answerList) {
        boolean tag = false;
        // The result is true only when both lists have the same non-zero size and every pair is
        // equal and non-empty. ["3","x"] against ["3","x"] is right, but ["3",""] against ["3",""]
        // is not. tag turns true at the first failing pair.
        if (userNormItemsAnswer.size() != answerList.size()) {
            return tag;
        }
        if (userNormItemsAnswer.size() == 0 || answerList.size() == 0) {
            return tag;
        }
        Log.i("AAAAA", "------------作答答案:" + userNormItemsAnswer.size());

        for (int i = 0; i < userNormItemsAnswer.size(); i++) {
            if (!userNormItemsAnswer.get(i).equals(answerList.get(i)) || userNormItemsAnswer.get(i).equals("") || answerList.get(i).equals("")) {
                tag = true;
                break;
            }
        }
        if (!tag) {
            Log.i("AAAAA", "------------作答答案");
            return true;
        }
        return false;
    }

    /*单多选正确与否*/
    public static Boolean RightNormAnsC(List<String> userNormItemsAnswer, List<String> answerList) {
        boolean tag = false;
        if (userNormItemsAnswer.size() != answerList.size()) {
            return tag;
        }
        if (userNormItemsAnswer.size() == 0 || answerList.size() == 0) {
            return tag;
        }
        Log.i("AAAAA", "------------作答答案:" + userNormItemsAnswer.size());

        // Order is ignored: user ["A","C"] against correct ["C","A"] is right, while ["A"] against
        // ["A","C"] fails the size check.
        for (int i = 0; i < userNormItemsAnswer.size(); i++) {
            if (!answerList.contains(userNormItemsAnswer.get(i))) {
                tag = true;
                break;
            }
        }
        if (!tag) {
            Log.i("AAAAA", "------------作答答案");
            return true;
        }
        return false;
    }

    public static String RecordItemBroadcastReceiver = "android.intent.action.RecordItemBroadcastReceiver"; /*广播类型*/

    /**
     * ANSWER is 35 and ANALYSIS is 10.
     */
    public static class MODEL {
        public static int ANSWER = 35;
        public static int ANALYSIS = 10;
    }

}
