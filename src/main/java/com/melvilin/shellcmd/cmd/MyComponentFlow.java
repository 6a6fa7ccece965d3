/*
 * Runs a two-step interactive prompt for the "flow" shell command: a text input for a name that
 * defaults to Tom, then a single choice among three colors. The injected builder is copied and
 * emptied before the steps are added. After the flow runs, both answers are read back from its
 * result context by their ids and printed to standard output.
 */
package com.melvilin.shellcmd.cmd;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.component.flow.ComponentFlow;
import org.springframework.shell.standard.AbstractShellComponent;
import org.springframework.shell.standard.ShellComponent;
import org.springframework.shell.standard.ShellMethod;

@ShellComponent
public class MyComponentFlow extends AbstractShellComponent {
    private static final Logger log = LoggerFactory.getLogger(MyComponentFlow.class);

    @Autowired
    private ComponentFlow.Builder componentFlowBuilder;

    @ShellMethod(key = "flow", value = "flow test", group = "MelvilinChain Node")
    public void startFlow() {
        // Keys are the labels shown in the selector and values are the stored results; here both
        // are the same. A HashMap's iteration order is not insertion order.
        Map<String, String> colorItems = new HashMap<>();
        colorItems.put("Red", "Red");
        colorItems.put("Green", "Green");
        colorItems.put("Blue", "Blue");

        // Cloning then resetting leaves the injected builder untouched and drops any components
        // the copy held, so each run contains only these two steps.
        ComponentFlow flow = componentFlowBuilder.clone().reset()
                .withStringInput("name").defaultValue("Tom").name("Enter your name:").and()
                .withSingleItemSelector("color").name("Choose your favorite color:").selectItems(colorItems).and()
                .build();
        ComponentFlow.ComponentFlowResult cfr = flow.run();
        // The ids "name" and "color" must match those given to the input and selector above.
        String name = cfr.getContext().get("name");
        String color = cfr.getContext().get("color");
        System.out.println("Name: " + name);
        System.out.println("Favorite Color: " + color);
    }
}
