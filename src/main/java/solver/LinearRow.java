package solver;

import java.util.ArrayList;

/**
 * A row of the system: variable = constantValue + sum(value_i * variable_i). Each variable the row
 * holds has the row as a client.
 */
public class LinearRow {
    public SolverVariable variable;
    public float constantValue;
    public final RowVariables variables = new RowVariables();

    /**
     * cache is taken but not used.
     */
    public LinearRow(SolverCache cache) {
    }

    /** Variable -> coefficient, in insertion order. */
    public class RowVariables {
        private final ArrayList<SolverVariable> keys = new ArrayList<>();
        private final ArrayList<Float> values = new ArrayList<>();

        public int count() { return keys.size(); }
        public SolverVariable getVariable(int i) { return keys.get(i); }
        public float getValue(int i) { return values.get(i); }

        public float get(SolverVariable v) {
            int i = keys.indexOf(v);
            return i < 0 ? 0 : values.get(i);
        }

        public void put(SolverVariable v, float value) {
            int i = keys.indexOf(v);
            if (i >= 0) {
                values.set(i, value);
                return;
            }
            keys.add(v);
            values.add(value);
            // Only a new entry registers the row, so a variable lists it once however often it is
            // put.
            v.addClient(LinearRow.this);
        }

        /** Returns the coefficient v had (0 when absent); removeClient also drops this row from v's clients. */
        public float remove(SolverVariable v, boolean removeClient) {
            int i = keys.indexOf(v);
            // Absent: clients are not touched and the coefficient counts as 0.
            if (i < 0) return 0;
            keys.remove(i);
            if (removeClient) v.removeClient(LinearRow.this);
            // keys and values are removed at the same index, keeping the two lists aligned.
            return values.remove(i);
        }
    }

    /** The variable with the most negative coefficient that avoid does not mark, or null. */
    public SolverVariable findPivot(EquationSystem system, boolean[] avoid) {
        SolverVariable pivot = null;
        // Starting at 0 admits only negative coefficients. On a tie the earlier entry wins. avoid
        // must be longer than every v.index seen.
        float min = 0;
        for (int i = 0; i < variables.count(); i++) {
            SolverVariable v = variables.getVariable(i);
            if (variables.getValue(i) < min && !avoid[v.index]) {
                min = variables.getValue(i);
                pivot = v;
            }
        }
        return pivot;
    }

    public void setAsUnit(SolverVariable variable) {
        variables.put(variable, 1);
    }

    /** Substitutes row's definition for row.variable in this row. */
    public void updateFromRow(EquationSystem system, LinearRow row, boolean removeFromGoal) {
        // Example: this row x = 1 + 2y and row y = 3 + z give x = 7 + 2z. A result of 0 means
        // nothing to substitute; the entry, if any, is already gone.
        float value = variables.remove(row.variable, removeFromGoal);
        if (value == 0) return;
        constantValue += row.constantValue * value;
        for (int i = 0; i < row.variables.count(); i++) {
            SolverVariable v = row.variables.getVariable(i);
            // Terms that cancel stay as entries with coefficient 0.
            variables.put(v, variables.get(v) + value * row.variables.getValue(i));
        }
    }

    /** variable has become constant: its term moves into constantValue. */
    public void updateFromVariable(EquationSystem system, SolverVariable variable, boolean removeFromGoal) {
        // An absent variable removes 0, so constantValue stays.
        constantValue += variable.constant * variables.remove(variable, removeFromGoal);
    }

    public void clear() {
        while (variables.count() > 0) variables.remove(variables.getVariable(0), true);
        variable = null;
        constantValue = 0;
    }

    public boolean isEmpty() {
        // Empty only with no variable, a zero constant and no terms, as clear() leaves it.
        return variable == null && constantValue == 0 && variables.count() == 0;
    }
}
