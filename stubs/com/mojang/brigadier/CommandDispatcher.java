// Stand-in for Brigadier's CommandDispatcher: runs and completes whitespace-separated command lines
// against the registered command trees.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        Command<S> command = walk(tokens(input), context).getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return command.run(context);
    }

    /** Suggestions for the argument after the last complete token of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source)
            throws CommandSyntaxException {
        // Takes the raw input and source, whereas Brigadier's own method takes the ParseResults
        // from parse.
        List<String> tokens = tokens(input);
        if (!input.isEmpty() && !Character.isWhitespace(input.charAt(input.length() - 1))) {
            tokens.remove(tokens.size() - 1);
        }
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(tokens, context);
        SuggestionsBuilder builder = new SuggestionsBuilder();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child.getRequirement().test(source)) {
                child.listSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    private static List<String> tokens(String input) {
        return input.isBlank() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(input.trim().split("\\s+")));
    }

    /** Follows the tokens from the root, skipping nodes the source may not use, and stores parsed arguments. */
    private ArgumentBuilder<S, ?> walk(List<String> tokens, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String token : tokens) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException failure = new CommandSyntaxException(UNKNOWN);
            // The first child in order whose requirement and parse succeed is taken, so an
            // argument node listed before a literal sibling swallows its word; Brigadier prefers a
            // matching literal.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                try {
                    if (child.getRequirement().test(context.getSource()) && child.accepts(token, context)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) throw failure;
            node = next;
        }
        return node;
    }
}
