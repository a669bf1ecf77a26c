/*
 * Shows one quiz question per row, with four answer buttons and a countdown, and hands navigation
 * to the questionCallbacks owner. Any answer tap or an expired countdown asks for the next
 * question, and the back icon forwards a back press. Each holder builds its timer during bind, and
 * the attach and detach hooks start and cancel it. The adapter-wide field makes a newly attached
 * row stop the previous row's countdown.
 */
package com.jalnoto.bsochill.views.adapters

import android.content.Context
import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.Quiz
import com.jalnoto.bsochill.views.viewInterfaces.QuestionCallback

class QuizListAdapter(private val mContext: Context, private val data: List<Quiz>):
RecyclerView.Adapter<QuizListAdapter.QuizViewHolder>(){
    var questionCallbacks: QuestionCallback? = null
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * One field for the whole adapter, so attaching any row cancels the timer started by the
     * previous attach.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Every way out of a question goes through here: the four answer buttons and the timer's
     * onFinish. With no callback set, nothing happens.
     */
    internal fun moveToNext(){
        questionCallbacks?.requestNextQuestion()
    }
    inner class QuizViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var timer: CountDownTimer? = null
        /**
         * Requires quiz.answers to hold at least four entries, or the indexing below throws.
         */
        fun bind(quiz: Quiz, pos: Int): CountDownTimer {
            // The position is zero-based, so the first of ten questions reads Questions 1/10.
            itemView.findViewById<TextView>(R.id.tvQuestionCount).text = "Questions ${pos+1}/${data.size}"
            itemView.findViewById<TextView>(R.id.tvQuestion).text = quiz.question
            itemView.findViewById<Button>(R.id.btnOption1).text = quiz.answers[0].answer
            itemView.findViewById<Button>(R.id.btnOption2).text = quiz.answers[1].answer
            itemView.findViewById<Button>(R.id.btnOption3).text = quiz.answers[2].answer
            itemView.findViewById<Button>(R.id.btnOption4).text = quiz.answers[3].answer
            itemView.findViewById<Button>(R.id.btnOption1).setOnClickListener {
                moveToNext()
            }
            itemView.findViewById<Button>(R.id.btnOption2).setOnClickListener {
                moveToNext()
            }
            itemView.findViewById<Button>(R.id.btnOption3).setOnClickListener {
                moveToNext()
            }
            itemView.findViewById<Button>(R.id.btnOption4).setOnClickListener {
                moveToNext()
            }
            itemView.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                questionCallbacks?.onBackPressed()
            }
            // Only one question timer runs at a time; it advances when it runs out
            timer?.cancel()
            // Counts down 16000 ms in total and ticks every 1000 ms.
            timer = object : CountDownTimer(16000, 1000){
                override fun onFinish() {
                    this.cancel()
                    moveToNext()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Seconds are integer-divided and not padded, so 9500 ms left shows 00:9 and
                    // 15200 ms shows 00:15.
                    itemView.findViewById<TextView>(R.id.tvTimer).text = "00:${millisUntilFinished/1000}"
                }
            }
            // The timer is returned unstarted, but onBindViewHolder drops it; the holder keeps it
            // and it starts when the row is attached.
            return timer!!
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizListAdapter.QuizViewHolder {
        val view = layoutInflater.inflate(R.layout.row_item_quiz, parent, false)
        return QuizViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: QuizViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    override fun onViewAttachedToWindow(holder: QuizViewHolder) {
        super.onViewAttachedToWindow(holder)
        countDownTimer?.cancel()
        // start() returns the timer itself, so the field now tracks the attached row's countdown;
        // a holder with no timer leaves the field null.
        countDownTimer = holder.timer?.start()
    }

    override fun onViewDetachedFromWindow(holder: QuizViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Cancelling here means a row scrolled off screen no longer reaches onFinish, so it cannot
        // request the next question later.
        holder.timer?.cancel()
    }
}
