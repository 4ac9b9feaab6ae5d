/*
 * Holds one runnable result and hands itself to its BasePipe to run. Equality rests on id and
 * executable alone. Two pipes with the same pair are equal and hash alike whatever their display
 * names, so renaming a pipe keeps its place in a set or map, but changing its executable does not.
 * previous links a chained pipe to the pipe that feeds it.
 */
package com.ss.aris.open.pipes.entity;

import com.ss.aris.open.pipes.BasePipe;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One runnable result: the base pipe (id) that runs it and what it runs (executable).
 */
public class Pipe {

    private int id;
    private String displayName;
    private String executable;
    private BasePipe basePipe;
    /**
     * Final and handed out whole by getPrevious, so callers set the chain through the reference's
     * own set method; it takes no part in equality.
     */
    private final AtomicReference<Pipe> previous = new AtomicReference<>();

    public Pipe(int id, String displayName, String executable, BasePipe basePipe) {
        this.id = id;
        this.displayName = displayName;
        this.executable = executable;
        this.basePipe = basePipe;
    }

    /**
     * The copy starts with no previous pipe.
     */
    public Pipe(Pipe pipe) {
        this(pipe.id, pipe.displayName, pipe.executable, pipe.basePipe);
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    /**
     * The pipe whose output this one takes, when chained.
     */
    public AtomicReference<Pipe> getPrevious() {
        return previous;
    }

    public void startExecution() {
        basePipe.execute(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pipe)) return false;
        Pipe other = (Pipe) o;
        return id == other.id && executable.equals(other.executable);
    }

    @Override
    public int hashCode() {
        // Worked example: id 2 with executable "a" hashes to 2 * 31 + 97 = 159.
        return id * 31 + executable.hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
