/*
 * Holds one solver variable: its index, pivot, column, nine-slot values vector and the rows that
 * reference it as clients. Clients are kept as a duplicate-free list, and setConstant and
 * notifyClients call each client back once and then empty the list.
 */
package solver;

import java.util.Arrays;

public class SolverVariable implements Comparable {
    public static int nextId = 1;

    public int index = -1;
    public int pivot = -1;
    public int type;
    public int column = 0;
    public boolean isConstant = false;

    /**
     * Only the first clientCount entries are valid; the array doubles when full.
     */
    public LinearRow[] clients = new LinearRow[16];

    public int clientCount = 0;

    public int usage = 0;

    public boolean inGoal;
    // set to true when variable is in goal.

    public float constant;

    public float[] scratch = new float[9];
    public float[] values = new float[9];


    /**
     * Orders by index through subtraction, so a lower index sorts first.
     */
    @Override
    public int compareTo(Object o) {
        SolverVariable other = (SolverVariable) o;
        return index - other.index;
    }

    public SolverVariable(int type) {
        this.type = type;
    }

    public final void addClient(LinearRow row) {
        for (int i = 0; i < clientCount; i++) {
            LinearRow client = clients[i];
            if (client == row) {
                return;
            }
        }
        if (clientCount >= clients.length) {
            clients = Arrays.copyOf(clients, clients.length * 2);
        }
        clients[clientCount] = row;
        clientCount++;
    }

    public final void removeClient(LinearRow row) {
        for (int i = 0; i < clientCount; i++) {
            LinearRow client = clients[i];
            if (client == row) {
                for (int j = i; j < clientCount - 1; j++) {
                    clients[j] = clients[j + 1];
                }
                clientCount--;
                return;
            }
        }
    }

    public void reset() {
        // Client slots are nulled so old rows are not kept; type becomes 5 and scratch is left as
        // it is.
        type = 5;

        column = 0;
        index = -1;
        pivot = -1;
        constant = 0;
        isConstant = false;

        for (int i = 0; i < clientCount; i++) {
            clients[i] = null;
        }
        clientCount = 0;
        usage = 0;
        inGoal = false;
        Arrays.fill(values, 0);
    }

    public void setConstant(EquationSystem system, float value) {
        constant = value;
        isConstant = true;
        // The count is read before the callbacks, so clients added during them are not called, and
        // the list is emptied afterwards.
        int count = clientCount;
        pivot = -1;
        for (int i = 0; i < count; i++) {
            clients[i].updateFromVariable(system, this, false);
        }
        clientCount = 0;
    }

    public final void notifyClients(EquationSystem system, LinearRow exception) {
        int count = clientCount;
        for (int i = 0; i < count; i++) {
            // Each client is updated from the given row, not from this variable.
            clients[i].updateFromRow(system, exception, false);
        }
        clientCount = 0;
    }

    @Override
    public String toString() {
        String msg = "";
        msg += index;
        return msg;
    }
}
