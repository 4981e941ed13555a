// Stand-in for the BlurDialogFragment library: a plain support DialogFragment, without the
// blurred background (blurring is only rendering).
package fr.tvbarthel.lib.blurdialogfragment;

import android.support.v4.app.DialogFragment;

public class SupportBlurDialogFragment extends DialogFragment {
}
