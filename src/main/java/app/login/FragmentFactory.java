/*
 * Maps a numeric screen type to a new fragment. Types 101 and 102 both give the second-login
 * screen, seven other codes give bind or payment screens, and any other type returns null, so
 * callers must handle null.
 */
package app.login;

import com.alex.haier.fragment.BandAuthTipsFragment;
import com.alex.haier.fragment.BandEmailFragment;
import com.alex.haier.fragment.BaseFragment;
import com.alex.haier.fragment.ChoosePaymentFragment;
import com.alex.haier.fragment.PaymentOfficalFragment;
import com.alex.haier.fragment.PaymentThirdAllFragment;
import com.alex.haier.fragment.SecondLoginFragment;
import com.alex.haier.fragment.UserLoginBandAccountFragment;
import com.alex.haier.fragment.UserLoginBandAllFragment;

public class FragmentFactory {
    public static BaseFragment createFragment(int type) {
        BaseFragment fragment = null;
        boolean isSecondLogin = type == 101 ||type == 102;
        if (isSecondLogin) {
            fragment = new SecondLoginFragment();
        } else {
            switch(type) {
            case 1105: {
                fragment = new UserLoginBandAllFragment();
                break;
            }
            case 2106: {
                fragment = new UserLoginBandAccountFragment();
                break;
            }
            case 2107: {
                fragment = new BandEmailFragment();
                break;
            }
            case 1104: {
                fragment = new BandAuthTipsFragment();
                break;
            }
            case 2108:{
                fragment = new PaymentOfficalFragment();
                break;
            }
            case 2109:{
                fragment = new PaymentThirdAllFragment();
                break;
            }
            case 2101:{
                fragment = new ChoosePaymentFragment();
                break;
            }
            // An unknown type leaves fragment null; for example, type 1106 returns null.
            default: {
                break;
            }
            }
        }

        return fragment;
    }
}
