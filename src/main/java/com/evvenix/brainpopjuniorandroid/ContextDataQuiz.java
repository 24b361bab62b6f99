/*
 * Quiz context entry that keeps its own QuizState from construction on and exchanges it with the
 * QuizManager singleton's shared state through clone and set calls; log adds nothing to the
 * parent's.
 */
package com.evvenix.brainpopjuniorandroid;

public class ContextDataQuiz extends ContextDataItem {

	QuizState state;
	
	ContextDataQuiz(String screen, Item quiz) {
		super(screen, quiz, false, false);
		
		state = new QuizState();
	}

	ContextDataQuiz(ContextDataItem data) {
		super(data);
	
		state = new QuizState();
	}
	
    public void setCurrentQuizState() {    	
    	
    	QuizState s = QuizManager.getInstance().state;
    	
    	s.clone(state);
    }
    
    public void updateCurrentQuizState() {
    	
    	QuizState s = QuizManager.getInstance().state;
    	
    	s.set(state);    	
    }
	
	@Override
	public void log() {
		super.log();
	}
	
}
