/*
 * Shows the agreement text in a scrolling view, and both the close icon and OK pop the top
 * back-stack entry. LoginActivity adds this fragment over the register form instead of replacing
 * it, so the pop shows that form again with its input intact.
 */
package com.zaldenia.sdk.model.login

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaldenia.sdk.R

/** The user agreement opened from RegisterFragment; closing returns to it. */
class AgreementFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.sp_fragment_agreement, container, false)
        // ScrollingMovementMethod lets the TextView scroll its long text without a ScrollView
        // around it.
        root.findViewById<TextView>(R.id.tv_agreement_content).movementMethod = ScrollingMovementMethod()
        val close = View.OnClickListener { parentFragmentManager.popBackStack() }
        root.findViewById<View>(R.id.iv_agreement_close).setOnClickListener(close)
        root.findViewById<View>(R.id.tv_agreement_ok).setOnClickListener(close)
        return root
    }
}
