/*
 * Shows a fixed five-question quiz as a one-question-at-a-time pager over a RecyclerView, and
 * moves through it when the list items ask. setData fills quizList in place with hard-coded
 * questions, each with its own four Answers. quizAdapter is built lazily over that same list and
 * given questionCallBacks, through which items ask to go back or to move on. Moving on reads the
 * current position from linearLayoutManager and scrolls to the next question; after the last one
 * it opens QuizFinalFragment in flContainer.
 */
package com.jalnoto.bsochill.views.fragments

import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Answers
import com.jalnoto.bsochill.models.retrofitModels.response.Quiz
import com.jalnoto.bsochill.utils.addSlidingFragmentBackStack
import com.jalnoto.bsochill.views.adapters.QuizListAdapter
import com.jalnoto.bsochill.views.customViews.storyView.NonScrollLayoutManager
import com.jalnoto.bsochill.views.viewInterfaces.QuestionCallback

class QuizFragment : BaseRecyclerViewFragment() {

    /**
     * Lazy, so it is built only on first use, after quizList and questionCallBacks have been
     * initialized; the adapter gets quizList itself, so the questions setData appends are the ones
     * it shows.
     */
    private val quizAdapter: QuizListAdapter by lazy {
        QuizListAdapter(requireContext(), quizList).apply {
            this.questionCallbacks = questionCallBacks
        }
    }
    private val quizList = mutableListOf<Quiz>()

    private var answerList = mutableListOf<Answers>()

    private val linearLayoutManager: NonScrollLayoutManager by lazy {
        NonScrollLayoutManager(requireContext())
    }
    private var currentItem = 0
    private var questionCallBacks = object : QuestionCallback {
        override fun onBackPressed() {
            fragmentManager?.popBackStackImmediate()
        }

        override fun requestNextQuestion() {
            // If no item is fully on screen, findFirstCompletelyVisibleItemPosition returns
            // NO_POSITION (-1), so this yields 0; with question 3 (position 2) shown, nextPosition
            // is 3.
            val nextPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition() + 1
            // With five questions, position 4 gives nextPosition 5, which fails this check and
            // opens the final screen instead.
            if (nextPosition < quizList.size) {
                currentItem = nextPosition
                linearLayoutManager.scrollToPosition(nextPosition)
                // Asks the adapter to bind the newly shown question again.
                quizAdapter.notifyItemChanged(nextPosition)
            } else requireFragmentManager().addSlidingFragmentBackStack(QuizFinalFragment(),
                    getString(R.string.quiz_final_fragment), R.id.flContainer)
        }
    }

    override fun setData() {
        //setting up answer list items in ANSWER MODEL ARRAY
        answerList = mutableListOf()
        answerList.add(Answers(1, "S"))
        answerList.add(Answers(2, "A"))
        answerList.add(Answers(3, "D"))
        answerList.add(Answers(4, "G"))
        //setting the item in quiz list array
        quizList.add(Quiz(1, "What's your name start with ?", answerList))

        //setting up answer list items in ANSWER MODEL ARRAY
        answerList = mutableListOf()
        answerList.add(Answers(1, "Delhi"))
        answerList.add(Answers(2, "Chandigarh"))
        answerList.add(Answers(3, "Haryana"))
        answerList.add(Answers(4, "Kashmir"))
        //setting the item in quiz list array
        quizList.add(Quiz(2, "What is the capital of Punjab ?", answerList))

        //setting up answer list items in ANSWER MODEL ARRAY
        answerList = mutableListOf()
        answerList.add(Answers(1, "Chennai"))
        answerList.add(Answers(2, "Goa"))
        answerList.add(Answers(3, "Kolkata"))
        answerList.add(Answers(4, "Mysore"))
        //setting the item in quiz list array
        quizList.add(Quiz(3, "Where is Fort William located ?", answerList))

        //setting up answer list items in ANSWER MODEL ARRAY
        answerList = mutableListOf()
        answerList.add(Answers(1, "Leander Paes"))
        answerList.add(Answers(2, "Mahesh Bhupathi"))
        answerList.add(Answers(3, "Vijay Amritraj"))
        answerList.add(Answers(4, "Ashok Amritraj"))
        //setting the item in quiz list array
        quizList.add(Quiz(4, "Name this Indian Tennis player who has turned Hollywood filmmaker ?", answerList))

        //setting up answer list items in ANSWER MODEL ARRAY
        answerList = mutableListOf()
        answerList.add(Answers(1, "Vikram Seth"))
        answerList.add(Answers(2, "Jawaharlal Nehru"))
        answerList.add(Answers(3, "Rabindranath Tagore"))
        answerList.add(Answers(4, "Arundhati Roy"))
        //setting the item in quiz list array
        quizList.add(Quiz(5, "Sishu is the literary work of which Indian author ?", answerList))
    }

    override fun loadMoreItems() {

    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<*> {
        return quizAdapter
    }

    /**
     * The RecyclerView's layout manager is set in setUpViews instead, to linearLayoutManager, the
     * same instance requestNextQuestion reads positions from.
     */
    override fun getCurrentLayoutManager(): RecyclerView.LayoutManager? {
       return null
    }

    private fun setUpViews() {
        // view!! throws if this runs before the fragment's view exists.
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                .run {
                    // With no item animator, notifyItemChanged rebinds the item without a change
                    // animation; the PagerSnapHelper makes a fling settle on a single question.
                    this.itemAnimator = null
                    this.layoutManager = linearLayoutManager
                    this.adapter = quizAdapter
                    PagerSnapHelper().attachToRecyclerView(this)
                }
    }

    override fun bindViews(view: View) {
        setUpViews()
    }

    override fun pullDownToRefresh() {
        // The quiz is local data with nothing to reload, so the refresh gesture is switched off.
        disableRefreshLayout()
    }

    override fun getLayoutId() = R.layout.fragment_quiz

}
