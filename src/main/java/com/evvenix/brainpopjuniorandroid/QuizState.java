package com.evvenix.brainpopjuniorandroid;

import java.util.ArrayList;

//
//class to organize a quiz session state
//
public class QuizState {
	/**
	 * One slot per question, holding whether it was answered right.
	 */
	public ArrayList<Answer> answers;	//one for each question, storing the state of the quiz at that question
	public int currentQuestion = 0;			//current question
	public boolean answeredWrong = false;	//true if answered wrong, used to remember to set this question as wrong
	
	QuizState() {
		currentQuestion = 0;
		answeredWrong = false;
		fillAnswers();
	}
	
	/**
	 * Copies q into this object; clone copies in the other direction.
	 */
	public void set(QuizState q) {
		fillAnswers();
		int count = QuizManager.getInstance().quiz.questions.size();		//number of questions
		for ( int i=0; i<count; i++) {
			answers.get(i).right = q.answers.get(i).right;		//store if it has been answered right or wrong for this particular question
			currentQuestion = q.currentQuestion;	//current question
			answeredWrong = q.answeredWrong;		//true if answered wrong, used to remember to set this question as wrong
		}
	}
	
	public void clone(QuizState q) {
		int count = answers!=null?answers.size():0; 
		q.fillAnswers();
		for ( int i=0; i<count; i++) {
			q.answers.get(i).right = answers.get(i).right;		//store if it has been answered right or wrong for this particular question
			q.currentQuestion = currentQuestion;	//current question
			q.answeredWrong = answeredWrong;		//true if answered wrong, used to remember to set this question as wrong
		}
	}
	
	//class to organize all the answers in the quiz
	public class Answer {
		public boolean right = false;
		Answer(){  }
	}
	
	//function to add one answer for each question in the quiz
	public void fillAnswers() {
		if ( answers != null && answers.size() > 0 ) answers.clear();
		answers = new ArrayList<Answer>();
		// Always ten slots, whatever the quiz length. calculateScore and set read only the first
		// questions.size().
		for ( int i=0; i<10; i++) {
			answers.add( new Answer() );
		}
	}
	
	//function to set answer to a question either as right or wrong
	public boolean answer(int answerIndex) {
		int current = QuizManager.getInstance().quiz.questions.get(currentQuestion).answerIndex;
		
		//store if it is right or wrong and return if it was right or wrong
		if ( current == answerIndex ) { 
			if ( answeredWrong ) answers.get(currentQuestion).right = false; 
			else answers.get(currentQuestion).right = true;
			answeredWrong = false;
			return true; 
		} else { 
			answers.get(currentQuestion).right = false; 
			answeredWrong = true;
			return false; 
		}
	}
	
	public void reset() {
		if (answers != null ) answers.clear();
		fillAnswers();
		currentQuestion = 0;
		answeredWrong = false;
	}
	
	//once the quiz is completed, calculate the score (amount rights)
	public int calculateScore() {
		int score = 0;
		int count = QuizManager.getInstance().quiz.questions.size();		//number of questions
		for ( int i=0; i<count; i++) {
			if ( answers.get(i).right ) score++;
		}
		return score;
	}
}
