/*
 * Extension helpers on FragmentManager: remove every fragment in one transaction, swap a tagged
 * fragment into a container (optionally onto the back stack), and show an InfoAlertDialogFragment
 * wired with a message, a button and callbacks.
 */
package unnamed

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun androidx.fragment.app.FragmentManager.clearFragments() {
    val transaction = beginTransaction()
    for (fragment in fragments) {
        transaction.remove(fragment)
    }
    // commitNow applies the removals before returning, so the manager is empty as soon as this
    // call ends.
    transaction.commitNow()
}

fun androidx.fragment.app.FragmentManager.replaceFragment(
    fragment: Fragment,
    tag: String,
    @IdRes containerId: Int,
    addToBackStack: Boolean = false
) {
    // commit is asynchronous, and the back-stack entry reuses the fragment tag as its name.
    beginTransaction()
        .replace(containerId, fragment, tag).also { if (addToBackStack) it.addToBackStack(tag) }
        .commit()
}

/**
 * Adds a tagged fragment over what the container shows, which keeps its view (optionally onto the
 * back stack, under the tag).
 */
fun androidx.fragment.app.FragmentManager.showFragment(
    fragment: Fragment,
    tag: String,
    @IdRes containerId: Int,
    addToBackStack: Boolean = false
) {
    beginTransaction()
        .add(containerId, fragment, tag).also { if (addToBackStack) it.addToBackStack(tag) }
        .commit()
}

/**
 * Takes the tagged fragment away: a fragment that came with a back-stack entry of the same name
 * (replaceFragment with addToBackStack) is popped with it, so the screen below shows again; any
 * other is removed.
 */
fun androidx.fragment.app.FragmentManager.removeFragment(tag: String) {
    val onBackStack = (0 until backStackEntryCount).any { getBackStackEntryAt(it).name == tag }
    if (onBackStack) {
        popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    } else {
        findFragmentByTag(tag)?.let { beginTransaction().remove(it).commit() }
    }
}

fun androidx.fragment.app.FragmentManager.showInfoDialog(
    msg: String,
    btnTitle: String,
    onBtnClick: () -> Unit,
    onBack: () -> Unit = {}
) {
    InfoAlertDialogFragment()
        .apply {
            title = msg
            actionText = btnTitle
            onConfirm = onBtnClick
            onCancel = onBack
        }.show(this, "InfoAlertDialogFragment")
}
