package com.ss.aris.open.console;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

/**
 * Joins typed input, the pipe manager and the result view.
 */
public interface IConsoleHelper {

    void input(String input);

    void onResult(List<Pipe> results);

    void execute(Pipe pipe);

    void reset();
}
