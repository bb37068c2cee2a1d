/*
 * A layout that inflates item_question into itself and shows one question's text and a status
 * icon. The icon depends on the immutable flag and on setErrorIconVisibility, and every child
 * lookup goes through findCachedView.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import java.util.HashMap

class QuestionItem(context: Context, attr: AttributeSet?) : LinearLayout(context,attr) {
    private var viewCache: HashMap<Int, View?>? = null
    private var immutable = false;
    init {
        LayoutInflater.from(context).inflate(R.layout.item_question,this,true)
    }

    private fun updateIcon() {
        if(immutable) {
            (findCachedView(ViewIds.questionIconImageView) as ImageView).setImageResource(R.drawable.ic_immutable)
        } else {
            (findCachedView(ViewIds.questionIconImageView) as ImageView).setImageDrawable(null)
        }

    }

    /**
     * true restores the normal icon from the immutable flag; false shows the yellow exclamation,
     * which stays until this method or setImmutability is called again.
     */
    fun setErrorIconVisibility(value:Boolean) {
        if(value) {
            updateIcon()
        } else {
            (findCachedView(ViewIds.questionIconImageView) as ImageView).setImageResource(R.drawable.ic_exclamation_yellow)
        }
    }

    fun setImmutability( b:Boolean?) {
        // A null argument counts as mutable.
        immutable =  b?:false
        updateIcon()
    }

    fun setText(text: Spanned) {
        (findCachedView(ViewIds.questionTextView) as TextView).text = text
        (findCachedView(ViewIds.questionTextView) as TextView).movementMethod =  LinkMovementMethod.getInstance()
    }

    // Looks up a child view once and keeps it by id for later calls
    fun findCachedView(id:Int): View? {
        if(viewCache==null) {
            viewCache = HashMap()
        }
        // A null result is stored too, but the next call looks it up again, because the map lookup
        // cannot tell it apart from a missing entry.
        var v = viewCache!![id]
        if(v==null){
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

}
