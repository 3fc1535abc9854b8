/*
 * Turns each CardConfig into a CardOperation that pairs the title with a card object built from
 * the config's task steps, and hands the resulting list to ActivityHolder as its identifiers.
 * WawaJoven and TransGCv2 cards also get a KeyTable with three putSlot entries in their key file,
 * while TransGC is built without one. Any other title makes the constructor throw, so no registry
 * is created.
 */
package app.nfc.recharge;

import android.content.Context;
import android.util.SparseArray;

import com.taltaro.paymastervirtual.nfc.modelo.Titulos;

import card.nfc.KeyTable;
import card.nfc.SelectionSet;
import card.nfc.Task;
import cardtypes.TransGCCard;
import cardtypes.TransGCv2Card;
import cardtypes.WawaJovenCard;
import app.nfc.ActivityHolder;
import app.nfc.CardOperation;

import java.util.ArrayList;
import java.util.List;

public class CardRegistry extends ActivityHolder<Titulos.Titulo> {

    /**
     * Pairs a title with the ordered tasks its card will run.
     */
    public static class CardConfig {
        public Titulos.Titulo title;
        public Task[] steps;
        public CardConfig (Titulos.Titulo title, Task[] steps) {
            this.title = title;
            this.steps = steps;
        }
    }


    /**
     * Has no methods; ResultDispatcher casts any listener to ActivarRecargaFragment, so only that
     * type works here.
     */
    public interface NfcCallback {

    }

    public NfcCallback listener;

    public CardRegistry(Context context, List<CardConfig> titles) throws Exception {
        super(context);

        ArrayList<CardOperation<Titulos.Titulo>> identifiers = new ArrayList<>();
        for(CardConfig cardInfo : titles) {
            CardOperation<Titulos.Titulo> identifiedCard = null;
            switch (cardInfo.title) {
                case WawaJoven:
                    KeyTable keyTable = new KeyTable();

                    int keyFile = WawaJovenCard.WawaJovenFields.keyFile.fileNumber;

                    // The key file gets an empty SparseArray before the putSlot calls for it.
                    keyTable.files.put(keyFile, new SparseArray<>());
                    keyTable.putSlot(keyFile, 1, 3, 5, null, null);
                    keyTable.putSlot(keyFile, 2, 7, 10, null, null);
                    keyTable.putSlot(keyFile, 3, 9, 7, null, null);

                    identifiedCard = new CardOperation<>(
                            cardInfo.title,
                            new WawaJovenCard(cardInfo.steps, keyTable)
                    );
                    break;
                case TransGCv2:
                    KeyTable transKeyTable = new KeyTable();

                    int transKeyFile = TransGCv2Card.TransGCv2Fields.keyFile.fileNumber;

                    transKeyTable.files.put(transKeyFile, new SparseArray<>());
                    transKeyTable.putSlot(transKeyFile, 1, 10, 5, null, null);
                    transKeyTable.putSlot(transKeyFile, 2, 7, 12, null, null);
                    transKeyTable.putSlot(transKeyFile, 3, 8, 2, null, null);

                    identifiedCard = new CardOperation<>(
                            cardInfo.title,
                            new TransGCv2Card(cardInfo.steps, transKeyTable)
                    );
                    break;
                case TransGC:
                    identifiedCard = new CardOperation<>(
                            cardInfo.title,
                            new TransGCCard(cardInfo.steps)
                    );
                    break;
                default:
                    // Reached by any title other than the three handled above, for example
                    // BonoResidente.
                    throw new Exception("Tipo de TarjetaInfo desconocido");
            }
            identifiers.add(identifiedCard);
        }
        // callback starts as an empty selection.
        callback = new SelectionSet<>();
        // Assigned only after every config was built, keeping the input list's order.
        this.identifiers = identifiers;
    }
}
