package solver;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class SolverTest {
    final SolverCache cache = new SolverCache();
    final EquationSystem sys = new EquationSystem();

    /**
     * Builds a variable with the given index and a single nonzero entry in slot j of its 9 values.
     */
    static SolverVariable var(int index, int j, float value) {
        SolverVariable v = new SolverVariable(0);
        v.index = index;
        v.values[j] = value;
        return v;
    }

    LinearRow row(SolverVariable variable, float constant, SolverVariable x, float a, SolverVariable y, float b) {
        LinearRow r = new LinearRow(cache);
        r.variable = variable;
        r.constantValue = constant;
        r.variables.put(x, a);
        if (y != null) r.variables.put(y, b);
        return r;
    }

    @Test
    public void goalKeepsIndexOrderAndFindsPivot() {
        GoalRow goal = new GoalRow(cache);
        SolverVariable a = var(3, 8, -1), b = var(1, 8, -2), c = var(2, 5, -5), p = var(0, 8, 1);
        goal.addToGoal(a); goal.addToGoal(b); goal.addToGoal(c); goal.addToGoal(p);
        // The goal keeps its rows sorted by variable index: p(0), b(1), c(2), a(3).
        assertArrayEquals(new SolverVariable[]{p, b, c, a}, Arrays.copyOf(goal.rows, goal.size));
        assertTrue(a.inGoal);
        assertSame(goal, a.clients[0]);
        boolean[] avoid = new boolean[4];
        // The avoid array is indexed by variable index. b wins: its -2 in slot 8 is more negative
        // than a's -1, and c's -5 in the lower slot 5 only counts after both. The positive p is
        // never picked.
        assertSame(b, goal.findPivot(sys, avoid));
        avoid[1] = true;
        assertSame(a, goal.findPivot(sys, avoid));
        avoid[3] = true;
        assertSame(c, goal.findPivot(sys, avoid));
        avoid[2] = true;
        assertNull(goal.findPivot(sys, avoid));
        goal.removeFromGoal(b);
        // Removing a variable that is already gone is harmless.
        goal.removeFromGoal(b);
        assertArrayEquals(new SolverVariable[]{p, c, a}, Arrays.copyOf(goal.rows, goal.size));
        assertFalse(b.inGoal);
        SolverVariable u = var(4, 2, 7);
        u.column = 3;
        goal.setAsUnit(u);
        // setAsUnit clears the values and puts 1 at u.column, which is 3.
        assertArrayEquals(new float[]{0, 0, 0, 1, 0, 0, 0, 0, 0}, u.values, 0);
        assertSame(u, goal.rows[3]);
    }

    @Test
    public void goalUpdateFromRow() {
        GoalRow goal = new GoalRow(cache);
        SolverVariable g = var(0, 8, -1), y = var(1, 8, 9), x = var(2, 8, 0.5f), z = var(3, 8, 2);
        goal.addToGoal(g); goal.addToGoal(x); goal.addToGoal(z);
        // An empty row changes nothing.
        goal.updateFromRow(sys, new LinearRow(cache), false);
        assertEquals(3, goal.size);
        LinearRow r = row(g, 3, x, 1, y, 0.5f);
        r.variables.put(z, 2);
        // g (-1 in slot 8) is replaced by 3 + x + 0.5y + 2z. For x, 0.5 - 1·1 = -0.5; for y, 0 -
        // 1·0.5 = -0.5; for z, 2 - 1·2 = 0, so z leaves the goal.
        goal.updateFromRow(sys, r, false);
        assertArrayEquals(new SolverVariable[]{y, x}, Arrays.copyOf(goal.rows, goal.size));
        assertEquals(-0.5f, x.values[8], 0);
        assertEquals(-0.5f, y.values[8], 0);
        assertArrayEquals(new float[9], z.values, 0);
        assertFalse(z.inGoal || g.inGoal);
        assertEquals(10.5f, goal.constantValue, 0);
    }

    @Test
    public void variableClientsConstantAndReset() {
        SolverVariable w = new SolverVariable(1), x = new SolverVariable(1), y = new SolverVariable(1), u = new SolverVariable(1);
        LinearRow r = row(w, 1, x, 2, y, 3), s = row(u, 0, x, -1, null, 0);
        // Fixing x at 4: r becomes 1 + 2·4 = 9 and s becomes 0 - 1·4 = -4, and x is dropped from
        // both rows.
        x.setConstant(sys, 4);
        assertTrue(x.isConstant);
        assertEquals(0, x.clientCount);
        assertEquals(9, r.constantValue, 0);
        assertEquals(-4, s.constantValue, 0);
        assertEquals(1, r.variables.count());
        assertSame(y, r.variables.getVariable(0));
        assertEquals(0, s.variables.count());
        // y = 5 - u, substituted into r = 9 + 3y
        y.notifyClients(sys, row(y, 5, u, -1, null, 0));
        assertEquals(0, y.clientCount);
        // 9 + 3·5 = 24, and u gets 3·(-1) = -3.
        assertEquals(24, r.constantValue, 0);
        assertEquals(-3, r.variables.get(u), 0);
        assertEquals(1, r.variables.count());

        // Adding r twice keeps one entry, and removing a row that is not a client changes nothing.
        w.addClient(r); w.addClient(r); w.addClient(s);
        w.removeClient(new LinearRow(cache));
        w.removeClient(r);
        assertEquals(1, w.clientCount);
        assertSame(s, w.clients[0]);
        // The client array grows past its initial size as needed.
        for (int k = 0; k < 20; k++) w.addClient(new LinearRow(cache));
        assertEquals(21, w.clientCount);
        w.index = 5;
        w.inGoal = true;
        w.values[2] = 1;
        // reset sets type to 5 and index to -1, and clears the clients, the goal flag and all
        // values.
        w.reset();
        assertEquals(5, w.type);
        assertEquals(-1, w.index);
        assertEquals(0, w.clientCount);
        assertNull(w.clients[0]);
        assertFalse(w.inGoal);
        assertArrayEquals(new float[9], w.values, 0);
    }
}
