/*
 * Sets up NFC reading for an activity: setup builds, for each supported title, an ordered task
 * list of reads, writes and verifies, passes them to a CardRegistry wrapped in an
 * NfcSessionHolder, then prepares a PendingIntent that brings tag intents back to the same
 * activity. onTagDiscovered hands each tag-discovered intent to a TagTask on a background
 * executor. setup must run first, since reader and cardManager stay null until then and the other
 * methods then do nothing.
 */
package app.nfc.recharge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

import com.taltaro.paymastervirtual.nfc.modelo.Titulos;

import card.nfc.ReadTask;
import card.nfc.Task;
import card.nfc.VerifyTask;
import card.nfc.WriteTask;
import cardtypes.TransGCCard;
import cardtypes.TransGCv2Card;
import cardtypes.WawaJovenCard;
import app.nfc.ByteUtils;
import app.nfc.NfcSessionHolder;
import app.nfc.NfcReaderState;
import app.nfc.TagRunnable;
import app.nfc.TagTask;

import java.util.ArrayList;

    public class NfcController {

    public PendingIntent pendingIntent;
    public NfcSessionHolder<Titulos.Titulo> reader;
    public final NfcReaderState readerState = new NfcReaderState();
    public CardRegistry cardManager;


    /**
     * This order becomes the order of the CardConfig list and so of the registry's identifiers;
     * each entry must be a title CardRegistry accepts.
     */
    public final Titulos.Titulo[] supportedTitles = new Titulos.Titulo[]{
            Titulos.Titulo.WawaJoven,
            Titulos.Titulo.TransGCv2,
            Titulos.Titulo.TransGC

    };


    /**
     * Throws when CardRegistry rejects a title; on Android 12 and later the PendingIntent needs an
     * explicit mutability flag, and it is mutable so the system can add tag extras, while
     * SINGLE_TOP lets a running activity receive the intent instead of a new instance.
     */
    public final void setup(Activity activity) throws Exception {
        ArrayList<CardRegistry.CardConfig> cards = new ArrayList<>();

        for (Titulos.Titulo titulo: supportedTitles) {
            CardRegistry.CardConfig titleInfo = null;

            switch (titulo) {

                // WawaJoven, BonoResidente and BonoOro share this task list.
                case WawaJoven:
                case BonoResidente:
                case BonoOro: {
                    // Six steps: two reads, the first carrying the opening key and the last the
                    // closing key, then a write and a verify for each of the two files.
                    Task[] tasks = new Task[6];
                    tasks[0] = new ReadTask(WawaJovenCard.WawaJovenFields.firstFile, 2);
                    tasks[0].openingKey = CardKeys.TagConstants.openingKey;
                    tasks[1] = new ReadTask(WawaJovenCard.WawaJovenFields.secondFile, 2);
                    tasks[1].closingKey = CardKeys.TagConstants.closingKey;

                    tasks[2] = new WriteTask(WawaJovenCard.WawaJovenFields.firstFile);
                    tasks[3] = new WriteTask(WawaJovenCard.WawaJovenFields.secondFile);

                    // lectura y posterior verificación.
                    tasks[4] = new VerifyTask((ReadTask) tasks[0]);
                    tasks[5] = new VerifyTask((ReadTask) tasks[1]);

                    titleInfo =  new CardRegistry.CardConfig(titulo, tasks);
                    break;
                }
                case TransGCv2: {
                    Task[] tasks = new Task[6];
                    tasks[0] = new ReadTask(TransGCv2Card.TransGCv2Fields.firstFile, 2);
                    tasks[0].openingKey = CardKeys.TagConstants.openingKey;
                    tasks[1] = new ReadTask(TransGCv2Card.TransGCv2Fields.secondFile, 2);
                    tasks[1].closingKey = CardKeys.TagConstants.closingKey;

                    tasks[2] = new WriteTask(TransGCv2Card.TransGCv2Fields.firstFile);
                    tasks[3] = new WriteTask(TransGCv2Card.TransGCv2Fields.secondFile);

                    // lectura y posterior verificación.
                    tasks[4] = new VerifyTask((ReadTask) tasks[0]);
                    tasks[5] = new VerifyTask((ReadTask) tasks[1]);

                    titleInfo =  new CardRegistry.CardConfig(titulo, tasks);
                    break;
                }
                case TransGC: {
                    // Sixteen steps: six reads with the opening key on the first and the closing
                    // key on the last, five writes, then five verifies.
                    Task[] tasks = new Task[16];
                    tasks[0] = new ReadTask(TransGCCard.TransGCFields.firstFile, 2);
                    tasks[0].openingKey = CardKeys.TagConstants.openingKey;

                    tasks[1] = new ReadTask(TransGCCard.TransGCFields.secondFile, 2);
                    tasks[2] = new ReadTask(TransGCCard.TransGCFields.thirdFile, 2);
                    tasks[3] = new ReadTask(TransGCCard.TransGCFields.fourthFile, 3);
                    tasks[4] = new ReadTask(TransGCCard.TransGCFields.fifthFile, 2);
                    tasks[5] = new ReadTask(TransGCCard.TransGCFields.sixthFile, 2);
                    tasks[5].closingKey = CardKeys.TagConstants.closingKey;

                    // Writes go third, second, sixth, fifth, fourth, and the verifies below follow
                    // that same order, each reusing the ReadTask of that file; the first file is
                    // only read.
                    tasks[6] = new WriteTask(TransGCCard.TransGCFields.thirdFile, 18);
                    tasks[7] = new WriteTask(TransGCCard.TransGCFields.secondFile);
                    tasks[8] = new WriteTask(TransGCCard.TransGCFields.sixthFile, 19);
                    tasks[9] = new WriteTask(TransGCCard.TransGCFields.fifthFile);
                    tasks[10] = new WriteTask(TransGCCard.TransGCFields.fourthFile, true);

                    // lectura y posterior verificación de todos los archivos
                    tasks[11] = new VerifyTask((ReadTask) tasks[2]);
                    tasks[12] = new VerifyTask((ReadTask) tasks[1]);

                    tasks[13] = new VerifyTask((ReadTask) tasks[5]);
                    tasks[14] = new VerifyTask((ReadTask) tasks[4]);
                    tasks[15] = new VerifyTask((ReadTask) tasks[3]);

                    titleInfo =  new CardRegistry.CardConfig(titulo, tasks);
                    break;
                }
            }
            cards.add(titleInfo);
        }

        // cardManager must exist before the NfcSessionHolder is built around it.
        cardManager = new CardRegistry(activity, cards);
        reader = new NfcSessionHolder<>(
                cardManager
        );

        reader.storeResult(ByteUtils.forActivity(activity));

        // create a PendingIntent with a reference to your Activity class.
        pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.getActivity(activity, 0,
                        new Intent(activity, activity.getClass())
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_MUTABLE)
                : PendingIntent.getActivity(activity, 0,
                new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
    }


    /**
     * Ignores intents whose action is not ACTION_TAG_DISCOVERED, so NDEF or tech-discovered
     * dispatches are dropped here.
     */
    public void onTagDiscovered(Intent intent, Context context) {

        if (reader != null && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // The intent goes into the shared reader state before the task is created from that
            // state, so the task sees this tag.
            reader.state.intent = intent;
            TagTask task = new TagTask(reader.state);
            // Reading runs on the task's executor, not on the calling thread.
            task.executor.execute(new TagRunnable(task));
        }

    }

    public NfcController() {

    }


    /**
     * A non-null callback reaches only the registry, and only after setup; null also clears the
     * AppContextProvider listener, while a non-null one leaves that listener untouched.
     */
    public void setListener(CardRegistry.NfcCallback nfcCallback) {
        if(cardManager != null)
            cardManager.listener = nfcCallback;

        if(nfcCallback == null)
            AppContextProvider.getInstance().listener = null;
    }
}
