/*
 * Keeps a solver goal as a list of variables sorted by index, each carrying a nine-slot float
 * vector in values, plus an inherited constant. findPivot picks the variable whose vector is
 * lexicographically smallest when compared from slot 8 down to slot 0, requiring its highest
 * non-zero slot to be negative. updateFromRow substitutes a row's definition into the goal by
 * scaling vectors and the constant, while addToGoal and removeFromGoal keep the list and each
 * variable's inGoal flag in step. The cursor field is shared scratch pointing at the variable
 * being handled.
 */
package solver;

import java.util.Arrays;
import java.util.Comparator;

public class GoalRow extends LinearRow {


    /**
     * Only the first size entries are valid, kept in ascending index order by addToGoal.
     */
    public SolverVariable[] rows;
    public SolverVariable[] sortBuffer;

    public int size;

    /**
     * Formats the variable it points at as its nine values followed by its index; the owner
     * argument is not stored.
     */
    public class RowCursor {
        public SolverVariable row;

        public RowCursor(GoalRow owner) {
        }

        public String toString() {
            String string = "[ "
                    ;
            if (row != null) {
                for (int i = 0; i < 9; i++) {
                    string += row.values[i] + " ";
                }
            }
            string += "] " + row;
            return string;
        }
    }

    public RowCursor cursor;

    public GoalRow(SolverCache cache) {
        super(cache);
        rows = new SolverVariable[128];
        sortBuffer = new SolverVariable[128];
        size = 0;
        cursor = new RowCursor(this);
    }

    @Override
    public SolverVariable findPivot(EquationSystem system, boolean[] avoid) {
        int pivotCandidate = -1;
        for (int i = 0; i < size; i++) {
            SolverVariable current = rows[i];
            // Variables flagged in avoid, looked up by their index, are skipped.
            if (avoid[current.index]) {
                continue;
            }

            cursor.row = current;
            if (pivotCandidate == -1) {
                boolean found = false;
                // The first non-zero slot from the top decides, and only a negative one makes this
                // the first candidate; e.g. a vector with -1 in slot 8 qualifies, while all zeros
                // or a positive top slot do not.
                for (int j = 9 - 1; j >= 0; j--) {
                    float value = cursor.row.values[j];
                    if (value > 0) {
                        found = false;
                        break;
                    } else if (value < 0) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    pivotCandidate = i;
                }
            } else {
                boolean found = false;
                SolverVariable pivotRow = rows[pivotCandidate];
                // Replaces the candidate when the first differing slot from the top is smaller
                // here; since the candidate's top non-zero slot is negative, any replacement also
                // has a negative top slot.
                for (int j = 9 - 1; j >= 0; j--) {
                    float currentValue = cursor.row.values[j];
                    float candidateValue = pivotRow.values[j];
                    if (candidateValue != currentValue) {
                        found = currentValue < candidateValue;
                        break;
                    }
                }
                if (found) {
                    pivotCandidate = i;
                }
            }
        }
        if (pivotCandidate == -1) {
            return null;
        }
        return rows[pivotCandidate];
    }

    @Override
    public void setAsUnit(SolverVariable variable) {
        // The vector becomes all zeros with 1 at the variable's column, and the variable is
        // appended without a duplicate check.
        cursor.row = variable;
        Arrays.fill(variable.values, 0f);
        variable.values[variable.column] = 1.f;
        addToGoal(variable);
    }

    @Override
    public void updateFromRow(EquationSystem system, LinearRow sourceRow, boolean removeFromGoal) {
        SolverVariable goalVariable = sourceRow.variable;
        if (goalVariable == null) {
            return;
        }
        LinearRow.RowVariables variables = sourceRow.variables;
        // Each variable of the source row gets the goal variable's vector scaled by its
        // coefficient, either added to its own vector or replacing it.
        for (int i = 0, count = variables.count(); i < count; i++) {
            SolverVariable variable = variables.getVariable(i);
            float value = variables.getValue(i);
            cursor.row = variable;
            boolean addToGoal = false;
            if (variable.inGoal) {
                boolean inGoal = true;
                for (int j = 0; j < 9; j++) {
                    cursor.row.values[j] += value * goalVariable.values[j];
                    // Results below 0.0001 in magnitude snap to zero, and a variable whose every
                    // slot ends at zero leaves the goal; e.g. 0.5 plus -0.5 times 1.0 gives 0 in
                    // that slot.
                    if (Math.abs(cursor.row.values[j]) < 0.0001f) {
                        cursor.row.values[j] = 0;
                    } else {
                        inGoal = false;
                    }
                }
                if (inGoal) {
                    removeFromGoal(cursor.row);
                }
                addToGoal = false;
            } else {
                // A variable not yet in the goal has its vector overwritten rather than added to,
                // and is then appended.
                for (int j = 0; j < 9; j++) {
                    if (goalVariable.values[j] != 0) {
                        float newValue = goalVariable.values[j] * value;
                        if (Math.abs(newValue) < 0.0001f) {
                            newValue = 0;
                        }
                        cursor.row.values[j] = newValue;
                    } else {
                        cursor.row.values[j] = 0;
                    }
                }
                addToGoal = true;
            }
            if (addToGoal) {
                addToGoal(variable);
            }
            constantValue += sourceRow.constantValue * value;
        }
        removeFromGoal(goalVariable);
    }

    @Override
    public void clear() {
        size = 0;
        constantValue = 0;
    }

    @Override
    public String toString() {
        String string = "";
        string += " goal -> (" + constantValue + ") : ";
        for (int i = 0; i < size; i++) {
            SolverVariable variable = rows[i];
            cursor.row = variable;
            string += cursor + " ";
        }
        return string;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    public final void addToGoal(SolverVariable variable) {
        if (size + 1 > rows.length) {
            rows = Arrays.copyOf(rows, rows.length * 2);
            sortBuffer = Arrays.copyOf(rows, rows.length * 2);
        }
        rows[size] = variable;
        size++;
        // Sorting runs only when the new index is below the previous last one, so appending in
        // index order costs no sort.
        if (size > 1 && rows[size - 2].index > variable.index) {
            for (int i = 0; i < size; i++) {
                sortBuffer[i] = rows[i];
            }
            Arrays.sort(sortBuffer, 0, size, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    SolverVariable row1 = (SolverVariable) first;
                    SolverVariable row2 = (SolverVariable) second;
                    return row1.index - row2.index;
                }
            });
            for (int i = 0; i < size; i++) {
                rows[i] = sortBuffer[i];
            }
        }
        variable.inGoal = true;
        // Registers this goal as a client of the variable; addClient ignores a repeat.
        variable.addClient(this);
    }

    /**
     * A variable not in the list leaves everything unchanged; the client registration made by
     * addToGoal stays in place.
     */
    public final void removeFromGoal(SolverVariable variable) {
        for (int i = 0; i < size; i++) {
            if (rows[i] == variable) {
                for (int j = i; j < size - 1; j++) {
                    rows[j] = rows[j + 1];
                }
                size--;
                variable.inGoal = false;
                return;
            }
        }
    }
}
