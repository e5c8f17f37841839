/*
 * Runs as a bound service that relays status between activities through Messengers. Clients
 * register their replyTo Messenger with a register message, and the service remembers which
 * clients are present. Results that arrive by message, such as the remote time check and PayPal
 * setup, are kept in flags. The service forwards them whether they arrive before or after the
 * activity that needs them registers. Outgoing messages are MSG_CHECK_CREDITS to the main activity
 * and MSG_UPDATE_PAYPAL_BUTTONS to the buy-credit activity, each carrying a Boolean.
 */
package com.melberex.lottery.backend;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.melberex.lottery.R;

public class LotteryService extends Service
{
    /**
     * The layout resource id serves only as a unique int for the notification.
     */
    public static final int notificationId = R.layout.login;

    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_REMOTE_TIME_ACQUIRED = 3;
    public static final int MSG_REGISTER_LOGIN = 4;
    public static final int MSG_CHECK_CREDITS = 5;
    public static final int MSG_INIT_PAYPAL = 6;

    public static final int MSG_REGISTER_CREDIT = 7;
    public static final int MSG_UPDATE_PAYPAL_BUTTONS = 8;

    public static final int MSG_START_NOTIFICATION_TIMER = 9;
    public static final int MSG_STOP_NOTIFICATION_TIMER = 10;

    public static final int MSG_REGISTER_MAIN = 1;

    private Messenger mMain;
    private Messenger mLogin;
    private Messenger mBuyCredit;

    /**
     * isRemoteAcquired and isPayPalInit record that a result has arrived, the Valid and Succeed
     * flags hold its value, and the Init flags record that the receiving activity has registered.
     */
    private boolean isRemoteAcquired = false, isRemoteTimeValid = false;
    private boolean isMainActivityInit = false, isCreditActivityInit = false;
    private boolean isPayPalInit = false, isPayPalSucceed = false;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bound client gets the binder of the same Messenger, so all messages reach one
        // IncomingHandler.
        return mMessenger.getBinder();
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that creates the service instance.
     */
    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_REGISTER_MAIN:
                    // Registering main always triggers a credit check, using the remote result if
                    // it has arrived and false otherwise.
                    mMain = msg.replyTo;
                    isMainActivityInit = true;
                    if(isRemoteAcquired)
                        sendCheckCredits(isRemoteTimeValid);
                    else
                        sendCheckCredits(false);
                    break;

                case MSG_REGISTER_LOGIN:
                    mLogin = msg.replyTo;
                    break;

                case MSG_START_NOTIFICATION_TIMER:

                    break;
                case MSG_STOP_NOTIFICATION_TIMER:

                    break;

                case MSG_REGISTER_CREDIT:
                    mBuyCredit = msg.replyTo;
                    isCreditActivityInit = true;
                    if(isPayPalInit)
                        sendUpdatePayPal(isPayPalSucceed);
                    break;

                case MSG_INIT_PAYPAL:
                    isPayPalInit = true;
                    // msg.obj must be a Boolean: another type throws ClassCastException, and null
                    // throws NullPointerException on unboxing.
                    isPayPalSucceed = (Boolean)msg.obj;
                    // Sent now only if the buy-credit activity has registered; otherwise
                    // MSG_REGISTER_CREDIT sends it later, so either arrival order works.
                    if(isCreditActivityInit)
                        sendUpdatePayPal(isPayPalSucceed);
                    break;

                case MSG_UNREGISTER_CLIENT:
                    // replyTo must be set; Messenger equality compares the underlying binders, so
                    // only the Messenger a client registered with clears its slot.
                    if(msg.replyTo.equals(mMain))
                        mMain = null;
                    else if(msg.replyTo.equals(mBuyCredit))
                        mBuyCredit = null;
                    else if(msg.replyTo.equals(mLogin))
                        mLogin = null;
                    break;

                case MSG_REMOTE_TIME_ACQUIRED:
                    isRemoteAcquired = true;
                    isRemoteTimeValid = (Boolean)msg.obj;
                    // Same order rule as PayPal: sent now if main has registered, otherwise when
                    // MSG_REGISTER_MAIN arrives.
                    if(isMainActivityInit)
                        sendCheckCredits(isRemoteTimeValid);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

        private void sendCheckCredits(boolean isRemoteTimeValid)
        {
            try
            {
                // Message.obtain targets this handler and boxes the flag as obj; a send that
                // throws drops the Messenger, so later sends skip it.
                if (mMain != null)
                    mMain.send(Message.obtain(this, MSG_CHECK_CREDITS, isRemoteTimeValid));
            }
            catch (RemoteException e)
            {
                mMain = null;
            }
        }

        private void sendUpdatePayPal(boolean succeed)
        {
            try
            {
                // Same pattern for the buy-credit client: a failed send clears mBuyCredit.
                if (mBuyCredit != null)
                    mBuyCredit.send(Message.obtain(this, MSG_UPDATE_PAYPAL_BUTTONS, succeed));
            }
            catch (RemoteException e)
            {
                mBuyCredit = null;
            }
        }
    }

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
}
