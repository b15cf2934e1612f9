/*
 * Asks for a nickname and reports either onRegistered with the typed text or onNotRegister when
 * the dialog closes any other way. The OK button starts grey and unclickable and turns on once the
 * text reaches 3 characters. The single listener lives in the companion and is shared by all
 * instances. OK clears it before dismissing, and onDestroyView clears it too, so listener() has to
 * be called again before each show.
 */
package im.arena.chat.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import im.arena.chat.R
import im.arena.chat.databinding.ChatDialogFragmentRegisterBinding

class ChatRegisterDialogFragment : DialogFragment(), View.OnClickListener {

    interface RegisterCallBack {
        fun onRegistered(nickname: String)

        fun onNotRegister()
    }

    private lateinit var chatDialogFragmentRegisterBinding: ChatDialogFragmentRegisterBinding

    companion object {

        /**
         * Tag under which show() adds the dialog to the FragmentManager.
         */
        private const val CHAT_REGISTERED_TAG = "CHAT_REGISTERED_TAG"

        /**
         * Static and single. It is nulled by OK and by onDestroyView, so each listener gets at
         * most one result.
         */
        private var registerCallBack: RegisterCallBack? = null

        fun newInstance(): ChatRegisterDialogFragment {
            return ChatRegisterDialogFragment()
        }

        /**
         * Returns the companion so calls chain, e.g. listener(cb).newInstance().
         */
        fun listener(registerCallBack: RegisterCallBack): Companion {
            this.registerCallBack = registerCallBack
            return this
        }
    }

    override fun getTheme(): Int {
        return R.style.Theme_Dialog_Register
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ConstraintLayout {
        chatDialogFragmentRegisterBinding = ChatDialogFragmentRegisterBinding.inflate(layoutInflater)
        return chatDialogFragmentRegisterBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back press and outside taps close it as well, and that path goes through onDismiss,
        // which reports onNotRegister.
        isCancelable = true

        chatDialogFragmentRegisterBinding.chatDialogFragmentRegisterImageViewClose.setOnClickListener(this)
        chatDialogFragmentRegisterBinding.chatDialogFragmentRegisterButtonOk.setOnClickListener(this)
        // setOnClickListener makes OK clickable; the name is empty yet, so it starts as the rule below leaves it
        chatDialogFragmentRegisterBinding.chatDialogFragmentRegisterButtonOk.isClickable = false

        // The OK button is only enabled once the nickname has at least 3 characters
        chatDialogFragmentRegisterBinding.chatDialogFragmentRegisterEditTextName.doOnTextChanged { text, _, _, _ ->
            with(chatDialogFragmentRegisterBinding.chatDialogFragmentRegisterButtonOk) {
                // Length counts every character, spaces included. For example, "ab" leaves the
                // button grey at 0.2 alpha and unclickable, while "abc" or three spaces turn it
                // purple at full alpha and clickable.
                if (text.isNullOrEmpty() || text.length < 3) {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.chat_gray))
                    alpha = 0.2F
                    isClickable = false
                } else {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.chat_purple))
                    alpha = 1F
                    isClickable = true
                }
            }
        }
    }

    override fun onDestroyView() {
        // Any onDismiss that runs after this reports nothing.
        registerCallBack = null

        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.chat_dialog_fragment_register_button_ok -> {
                // Taken off before the dismissal, so the onDismiss it runs reports no onNotRegister
                val callBack = registerCallBack
                registerCallBack = null
                dismissAllowingStateLoss()
                // The nickname is sent exactly as typed, with no trimming.
                callBack?.onRegistered(chatDialogFragmentRegisterBinding.chatDialogFragmentRegisterEditTextName.text.toString())
            }
            R.id.chat_dialog_fragment_register_image_view_close -> {
                // The listener is still set here, so the onDismiss that follows reports
                // onNotRegister.
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Runs for every way the dialog closes: back press, outside tap, the close icon or OK. OK has
     * already taken the listener off, so only the other ways report onNotRegister.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        dismissAllowingStateLoss()
        registerCallBack?.onNotRegister()
    }

    fun show(manager: FragmentManager) {
        super.show(manager, CHAT_REGISTERED_TAG)
    }
}
