/*
 * Checks that DesensitizationDFA finds keywords in free text and replaces the value after each
 * with what the Converter returns. The converter here writes the keyword and the value's length,
 * so the expected strings show exactly what was matched.
 */
package com.evsaro.nlog.common.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class DesensitizationDFATest {

    /**
     * Beside plain keywords, the list holds one with a leading space and an empty one. The first
     * test expects the match to be reported as plain password.
     */
    private final DesensitizationDFA dfa = DesensitizationDFA.instance(new String[]{"pass", " password", "phone", ""});

    private final DesensitizationDFA.Converter converter = (keyword, value) -> "<" + keyword + ":" + value.length() + ">";

    @Test
    void keywordThatPrefixesAnotherMatchesEachOnItsOwn() {
        assertThat(dfa.desensitization("{password:\"secret1\",pass:'abc'}", converter))
                .isEqualTo("{password:\"<password:7>\",pass:'<pass:3>'}");
    }

    @Test
    void valueRunsFromTheDelimitersAfterTheKeywordToAnEndCharacter() {
        // Values end at a comma, ] or }. For example, 13800001111 gives length 11 and {x} gives 1.
        assertThat(dfa.desensitization("phone=13800001111, [phone: 13800001112] phone:{x}", converter))
                .isEqualTo("phone=<phone:11>, [phone: <phone:11>] phone:{<phone:1>}");
    }

    @Test
    void keywordStartingAtTheCharacterThatBrokeAPartialMatchIsFound() {
        // The first p of pphone starts a partial match that fails on the second p; phone is only
        // found if matching restarts at that character.
        assertThat(dfa.desensitization("{pphone:13800001111,ppass=abc}", converter))
                .isEqualTo("{pphone:<phone:11>,ppass=<pass:3>}");
    }

    @Test
    void keywordWithoutValueStaysAsItIs() {
        // A keyword followed by a comma, by more letters or by the end of the text is left as it
        // is.
        assertThat(dfa.desensitization("phone, phonebook, phone:", converter)).isEqualTo("phone, phonebook, phone:");
    }
}
