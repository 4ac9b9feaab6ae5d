package indi.shinado.piping.pipes.core;

import android.content.Context;

import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the base pipes by id and answers typed input with the pipes they offer.
 */
public abstract class AbsPipeManager {

    private final Context context;
    protected final IConsoleHelper helper;
    private final Map<Integer, BasePipe> basePipes = new LinkedHashMap<>();

    protected AbsPipeManager(Context context, IConsoleHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    public Context getContext() {
        return context;
    }

    protected void addBasePipe(BasePipe basePipe) {
        basePipe.setManager(this);
        basePipes.put(basePipe.getId(), basePipe);
    }

    /**
     * Null when no base pipe has this id.
     */
    public BasePipe getBasePipeById(int id) {
        return basePipes.get(id);
    }

    /**
     * A new pipe of the base pipe with this id, its executable still to be set.
     */
    public Pipe getDefaultPipeById(int id) {
        return getBasePipeById(id).getDefaultPipe();
    }

    public abstract void addAlias(Pipe pipe);

    /**
     * Shows the results for no input.
     */
    public abstract void start();

    /**
     * Hands the console helper every pipe whose name contains the input, those starting with it
     * first, each once.
     */
    public void search(String input) {
        if (input.isEmpty()) {
            start();
            return;
        }
        List<Pipe> starting = new ArrayList<>();
        List<Pipe> containing = new ArrayList<>();
        for (BasePipe basePipe : basePipes.values()) {
            for (Pipe pipe : basePipe.search(input)) {
                if (starting.contains(pipe) || containing.contains(pipe)) continue;
                if (pipe.getDisplayName().toLowerCase().startsWith(input.toLowerCase())) {
                    starting.add(pipe);
                } else {
                    containing.add(pipe);
                }
            }
        }
        starting.addAll(containing);
        helper.onResult(starting);
    }
}
