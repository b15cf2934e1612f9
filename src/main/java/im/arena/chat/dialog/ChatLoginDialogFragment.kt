/*
 * Shows a dialog that can't be cancelled and offers two choices, SSO sign-in or registration, then
 * reports the user's pick to a listener. The listener is set through the companion, so it is
 * shared by every instance of this dialog and stays set after one is dismissed. Each tap first
 * dismisses the dialog and then calls the matching callback.
 */
package im.arena.chat.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import im.arena.chat.R
import im.arena.chat.databinding.ChatDialogFragmentLoginBinding

class ChatLoginDialogFragment : DialogFragment(), View.OnClickListener {

    interface LoginCallBack {
        fun onClickSso()

        fun onClickRegister()
    }

    private lateinit var chatDialogFragmentLoginBinding: ChatDialogFragmentLoginBinding

    companion object {

        /**
         * Static, so a listener set before newInstance() is seen by the new dialog; while null,
         * taps only close the dialog.
         */
        private var loginCallBack: LoginCallBack? = null

        fun newInstance(): ChatLoginDialogFragment {
            return ChatLoginDialogFragment()
        }

        /**
         * Returns the companion so calls chain, e.g. listener(cb).newInstance().
         */
        fun listener(loginCallBack: LoginCallBack): Companion {
            this.loginCallBack = loginCallBack
            return this
        }
    }

    override fun getTheme(): Int {
        return R.style.Theme_Dialog_Login
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ConstraintLayout {
        chatDialogFragmentLoginBinding = ChatDialogFragmentLoginBinding.inflate(layoutInflater)
        return chatDialogFragmentLoginBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back press and outside taps are ignored, so the dialog closes only through one of the
        // two choices.
        isCancelable = false

        chatDialogFragmentLoginBinding.chatDialogFragmentLoginTextViewRegister.setOnClickListener(this)
        chatDialogFragmentLoginBinding.chatDialogFragmentLoginButtonSso.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Dismissal allows state loss, so a tap after the state is saved still closes the dialog;
        // ids other than the two buttons do nothing.
        when (v?.id) {
            R.id.chat_dialog_fragment_login_text_view_register -> {
                dismissAllowingStateLoss()
                loginCallBack?.onClickRegister()
            }
            R.id.chat_dialog_fragment_login_button_sso -> {
                dismissAllowingStateLoss()
                loginCallBack?.onClickSso()
            }
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "CHAT_LOGIN_TAG")
    }
}
