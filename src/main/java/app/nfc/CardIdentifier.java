/*
 * Picks the card operation that matches an NFC tag. The constructor keeps only operations whose
 * session state TaskKind.minusOne maps to 0 or 1, records in found whether any exist, and sorts
 * them into the SelectionSet's completed (0) and pending (1) lists. identify reads the tag from an
 * intent; for an NfcA tag with IsoDep it connects once, tries completed operations by sending each
 * first application AID, then pending ones by matching their AIDs against the card's AID list. It
 * returns the match with its error cleared, or a new operation marked unknown with code -2.
 */
package app.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import card.nfc.ApduCommands;
import card.nfc.IsoCardSession;
import card.nfc.SelectionSet;
import solver.TaskKind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Identifies which known card operation matches the tag of an NFC intent.
 */
public class CardIdentifier<E extends Enum<E>> {
    /**
     * Stays false unless an operation passes the state filter; identify skips all ISO-DEP work
     * while it is false.
     */
    public Boolean found = false;
    /**
     * Set only when found is true and a selectable was given; if operations were found but
     * selectable was null, identify throws NullPointerException at requireNonNull.
     */
    public Selectable<E> callback;

    public CardIdentifier(List<CardOperation<E>> identifiers, Selectable<E> selectable) {
        final List<CardOperation<E>> all = identifiers;
        final List<CardOperation<E>> filtered = new ArrayList<>();
        found = false;
        Iterator<CardOperation<E>> it = all.iterator();
        while (it.hasNext()) {
            CardOperation<E> operation = it.next();
            CardSession connection = operation.session;
            int state = connection.getState();
            // States mapping to anything but 0 or 1 are dropped from the filtered list.
            switch (TaskKind.minusOne(state)) {
                case 0:
                case 1:
                    filtered.add(operation);
                    this.found = true;
                    break;
            }
        }
        final Boolean found = this.found;
        if (found && selectable != null) {
            final List<CardOperation<E>> filteredMatch = filtered;
            // The selectable must be a SelectionSet, or this cast throws ClassCastException; both
            // lists are replaced, so entries left by an earlier CardIdentifier on the same set are
            // lost.
            SelectionSet ss = (SelectionSet) selectable;
            ss.pending = new ArrayList<>();
            ss.completed = new ArrayList<>();
            Iterator<CardOperation<E>> it_ = filteredMatch.iterator();
            while (it_.hasNext()) {
                CardOperation<E> matchOperation = it_.next();
                CardSession cs = matchOperation.session;
                int state = cs.getState();
                List to = null;
                // State is read again here, so if it now maps elsewhere, to stays null and the
                // operation is skipped.
                switch (TaskKind.minusOne(state)) {
                    case 0: to = ss.completed; break;
                    case 1: to = ss.pending; break;
                    default: break;
                }
                if (to != null) to.add(matchOperation);
            }
            this.callback = selectable;
        }
    }

    /**
     * Returns null when the intent carries no tag.
     */
    public CardOperation<E> identify(Intent intent) {
        Tag from = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (from == null) {
            return null;
        }
        // Tech names are compared upper-cased in the root locale, so the match ignores case.
        boolean hasA = false;
        boolean hasIso = false;
        String[] techList = from.getTechList();
        for (String tech : techList) {
            if (tech.toUpperCase(Locale.ROOT).equals("ANDROID.NFC.TECH.NFCA")) {
                hasA = true;
            } else if (tech.toUpperCase(Locale.ROOT).equals("ANDROID.NFC.TECH.NDEFFORMATABLE")) {
                // not used
            } else if (tech.toUpperCase(Locale.ROOT).equals("ANDROID.NFC.TECH.ISODEP")) {
                hasIso = true;
            } else if (tech.toUpperCase(Locale.ROOT).equals("ANDROID.NFC.TECH.MIFAREULTRALIGHT")) {
                // not used
            }
        }
        // Without NfcA the tag is rejected at once; with NfcA but no IsoDep, or nothing found, cw
        // stays null and it is rejected too.
        if (hasA) {
            CardOperation<E> cw = null;
            if (hasIso && found) {
                SelectionSet ss = (SelectionSet) callback;
                Objects.requireNonNull(ss);
                IsoDep isoDep = null;
                // The label lets a match leave the whole try at once, skipping the pending search
                // and leaving the tag connected for the chosen session.
                one:
                try {
                    isoDep = IsoDep.get(from);
                    if (isoDep == null) {
                        throw new IllegalArgumentException("Tarjeta/Tag no v\u00e1lida (No soporta ISO-DEP)");
                    }
                    // One ApduCommands over the single connection is shared with the chosen
                    // session through its apdu field.
                    ApduCommands myApdu = new ApduCommands(isoDep);
                    isoDep.connect();
                    if (!ss.completed.isEmpty()) {
                        for (Object item : ss.completed) {
                            CardOperation<E> candidate = (CardOperation<E>) item;
                            IsoCardSession cardSession = (IsoCardSession) candidate.session;
                            // Assigned before the attempt, so candidates that fail also keep this
                            // connection in apdu.
                            cardSession.apdu = myApdu;
                            boolean wasSuccessful = false;
                            try {
                                // Only the first application's AID is sent; a reply of exactly
                                // 0x91 0x00 counts as a match, while any other reply or non-IO
                                // exception moves on to the next candidate.
                                byte[] cardRet = myApdu.sendPayload(cardSession.applications[0].aid, null);
                                wasSuccessful = Arrays.equals(cardRet, new byte[]{(byte) 0x91, 0x00});
                            } catch (IOException e) {
                                // Rethrown to the outer catch, which abandons every remaining
                                // candidate, including pending ones, and then closes the tag.
                                throw e;
                            } catch (Exception e) {
                                wasSuccessful = false;
                            }
                            if (wasSuccessful) {
                                candidate.errorMessage = null;
                                candidate.errorCode = null;
                                cw = candidate;
                                break one;
                            }
                        }
                    }
                    if (!ss.pending.isEmpty()) {
                        // Pending operations are tried only when no completed one matched. Their
                        // AIDs are looked up in the reply to this command: the card's AIDs, three
                        // bytes each, then two status bytes.
                        byte[] test = myApdu.isoDep.transceive(new byte[]{(byte) 0x90, 0x6A, 0x00, 0x00, 0x00});
                        // A reply equal to 0x91 0xAE skips every pending candidate.
                        if (!Arrays.equals(test, new byte[]{(byte) 0x91, (byte) 0xAE})) {
                            for (Object item : ss.pending) {
                                CardOperation<E> candidate = (CardOperation<E>) item;
                                CardSession cardSession = candidate.session;
                                List<byte[]> baArray = cardSession.getAids();
                                Iterator<byte[]> itAida = baArray.iterator();
                                boolean wasChosen = false;
                                two:
                                while (itAida.hasNext()) {
                                    byte[] baAid = itAida.next();
                                    // Stops before the two trailing status bytes. Example: an
                                    // 8-byte reply checks offsets 0 and 3, two AIDs; a reply under
                                    // 5 bytes checks none. An AID matches only if it is exactly
                                    // three bytes.
                                    for (int i = 0; i + 3 <= test.length - 2; i += 3) {
                                        if (Arrays.equals(Arrays.copyOfRange(test, i, i + 3), baAid)) {
                                            wasChosen = true;
                                            break two;
                                        }
                                    }
                                }
                                if (wasChosen) {
                                    ((IsoCardSession) cardSession).apdu = myApdu;
                                    candidate.errorMessage = null;
                                    candidate.errorCode = null;
                                    cw = candidate;
                                    break one;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A missing IsoDep, a connect error or a rethrown IOException all end here
                    // with no match.
                    e.printStackTrace();
                    cw = null;
                }
                // A tag that matched nothing is released, so a later connect on it can succeed.
                if (cw == null && isoDep != null) {
                    try {
                        isoDep.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cw != null) {
                Log.d("AUTGC_NFC_", "-- NFC - Identifica: Devolviendo " + cw.type);
                return cw;
            }
        }
        Log.d("AUTGC_NFC_", "Identifica: Tarjeta Desconocida");
        // An unknown tag gets a fresh CardOperation built from two nulls rather than null, so
        // callers tell it apart from the no-tag case by errorCode -2.
        CardOperation<E> rejected = new CardOperation<>(null, null);
        rejected.errorMessage = "Tarjeta desconocida";
        rejected.errorCode = -2;
        return rejected;
    }
}
