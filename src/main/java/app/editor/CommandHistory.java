/*
 * Keeps an undo/redo list of Task objects with a cursor at the last applied task. add appends a
 * task and moves the cursor to it. undo and redo step the cursor and also carry along neighbouring
 * tasks linked by canChain, and they throw RuntimeException when canUndo or canRedo is false.
 * After release the list is null, so the history cannot be used again.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public class CommandHistory {
    public List<Task> items;
    /**
     * Index of the last applied task; -1 before any task is added or once everything is undone.
     */
    public int cursor = -1;

    public CommandHistory(List<Task> list) {
        this.items = list;
    }

    public static CommandHistory create() {
        return new CommandHistory(new ArrayList());
    }

    public boolean canRedo() {
        return this.cursor < lastIndex();
    }

    public boolean canUndo() {
        return this.cursor > -1;
    }

    public final int lastIndex() {
        return this.items.size() - 1;
    }

    public final int nextIndex() {
        return this.cursor + 1;
    }

    public void add(Task item) {
        item.begin();
        this.items.add(item);
        setCursor(lastIndex());
    }

    public void redo() {
        if (canRedo()) {
            // Redoes the task after the cursor, then keeps redoing later tasks while each canChain
            // the one before it. Every redoTask moves the cursor one step, so cursor 0 with tasks
            // 1 and 2 chained ends at 2.
            int nextIndex = nextIndex();
            Task firstTask = this.items.get(nextIndex);
            redoTask(firstTask);
            nextIndex++;
            Task prevTask = firstTask;
            while (nextIndex < this.items.size()) {
                Task task = this.items.get(nextIndex);
                if (task.canChain(prevTask))
                    redoTask(task);
                else
                    return;

                nextIndex++;
                prevTask = task;
            }
            return;
        }
        throw new RuntimeException();
    }

    public final void redoTask(Task task) {
        task.start();
        cursor = 1 + cursor;
    }

    public void release() {
        if (items != null) {
            for (Task task : items) {
                task.onReset();
            }
            this.items.clear();
        }
        this.items = null;
    }

    public final void removeTask(Task task) {
        this.items.remove(task);
        cursor = cursor - 1;
    }

    public final void setCursor(int preCursor) {
        this.cursor = preCursor;
    }

    public void undo() {
        if (canUndo()) {
            Task firstTask = this.items.get(cursor);
            undoTask(firstTask);
            Task nextTask = firstTask;
            int nextIndex = this.cursor;
            // Walks down from the lowered cursor. Tasks no longer running are removed, which also
            // lowers the cursor. Chained running tasks are undone, and the first unchained running
            // task becomes the cursor. Walking downward keeps lower indices valid after a removal.
            while (nextIndex >= 0) {
                Task task = this.items.get(nextIndex);
                if (!task.isRunning()) {
                    removeTask(task);
                    nextIndex--;
                } else if (nextTask.canChain(task)) {
                    undoTask(task);
                    nextIndex--;
                    nextTask = task;
                } else {
                    setCursor(nextIndex);
                    return;
                }
            }
            return;
        }
        throw new RuntimeException();
    }

    public final void undoTask(Task task) {
        task.stop();
        cursor = cursor - 1;
    }
}
