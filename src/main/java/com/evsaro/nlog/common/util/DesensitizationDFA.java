/*
 * Builds a character trie from keywords and rewrites text so that the value after each keyword is
 * replaced by the Converter's output. instance fills the trie through initTree and insertNode.
 * desensitization then reads the text one character at a time while walking the trie. At each
 * keyword end it calls findValue, which copies the separator run and swaps the value. findKey
 * rebuilds the matched keyword from parent links, and a Tuple holds the output buffer and read
 * position that both methods advance.
 */
package com.evsaro.nlog.common.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 采用DFA算法匹配屏蔽数据
 * 顶点c：R为树根、其余为树节点
 * 顶点flag：是否为某个关键字符结束字符标记
 * 顶点nodes：每层的子顶点
 * P：父顶点
 */
public class DesensitizationDFA {
    /**
     * 关键词前字符集合
     */
    private static Set<Character> START = new HashSet<Character>(Arrays.asList(' ', '=', ':', '[', '{', '\n', '\t', '"', '\''));
    /**
     * 关键词后字符集合
     */
    private static Set<Character> END = new HashSet<Character>(Arrays.asList('"', '\'', ',', ']', '}'));

    /**
     * Receives the matched keyword and the raw value; whatever it returns takes the value's place
     * in the output.
     */
    public interface Converter {
        String convert(String keyword, String word);
    }

    private static class Node {
        /**
         * Parent link, which findKey follows upward to rebuild a keyword.
         */
        public Node p;
        public char c;
        public int flag;
        public Map<Character, Node> nodes = new HashMap<Character, Node>();

        public Node(char c) {
            this.c = c;
            this.flag = 0;
        }

        public Boolean isEnd() {
            return this.flag == 1 || this.nodes.isEmpty();
        }
    }

    /**
     * Output buffer plus read index; findValue moves i past what it consumes, so the main loop
     * resumes after the value.
     */
    private static class Tuple {
        public StringBuilder newWord;
        public int i;

        public Tuple(int length) {
            this.newWord = new StringBuilder(length);
            this.i = 0;
        }
    }

    private Node rootNode = new Node('R');

    private DesensitizationDFA() {

    }

    /**
     * 初始化
     *
     * @param words 需要屏蔽的关键词（词满足包含关系）
     */
    public static DesensitizationDFA instance(String[] words) {
        DesensitizationDFA desensitizationDFA = new DesensitizationDFA();
        desensitizationDFA.initTree(words);
        return desensitizationDFA;
    }

    public void initTree(String[] words) {
        for (String word : words) {
            char[] chars = word.trim().toCharArray();
            // Keywords are trimmed, blank ones are skipped, and a repeated keyword only sets the
            // same end flag again.
            if (chars.length > 0) insertNode(rootNode, chars, 0);
        }
    }

    private void insertNode(Node node, char[] chars, int i) {
        Node currNode = findNode(node, chars[i]);
        if (Objects.isNull(currNode)) {
            currNode = new Node(chars[i]);
            currNode.p = node;
            node.nodes.put(currNode.c, currNode);
        }
        if (i == chars.length - 1) currNode.flag = 1;
        // Recurses once per character, so the recursion depth equals the keyword's length.
        if (++i < chars.length) insertNode(currNode, chars, i);
    }

    /**
     * 将文本中的所有关键词对应的值屏蔽掉
     *
     * @param content 待处理文本
     * @return 返回内容
     */
    public String desensitization(final String content, Converter converter) {
        char[] chars = content.toCharArray();
        Tuple tuple = new Tuple(chars.length);
        Node node = rootNode;
        while (tuple.i < chars.length) {
            char ch = chars[tuple.i++];
            // A character that breaks a partial match is tried again from the root, as it may
            // start a keyword.
            Node next = findNode(node, ch);
            node = Objects.nonNull(next) ? next : findNode(rootNode, ch);
            tuple.newWord.append(ch);
            if (Objects.nonNull(node)) {
                // When no separator follows, node stays on the keyword so a longer one can keep
                // matching: with "id" and "idCard" in "idCard=x", the 'C' after "id" makes
                // findValue fail and the walk goes on.
                if (node.isEnd() && findValue(chars, tuple, findKey(node), converter))
                    node = rootNode;
            }
            if (Objects.isNull(node)) node = rootNode;
        }
        return tuple.newWord.toString();
    }

    /**
     * Walks parent links up to the root and then reverses, so the node for the last 'e' of "phone"
     * yields "enohp", then "phone".
     */
    private String findKey(Node node) {
        StringBuilder su = new StringBuilder();
        Node currNode = node;
        while (currNode != rootNode) {
            su.append(currNode.c);
            currNode = currNode.p;
        }
        return su.reverse().toString();
    }

    private boolean findValue(char[] chars, Tuple tuple, String key, Converter converter) {
        // Separators must follow the keyword at once. For "phone":"138", the quote, colon and
        // quote are copied, "138" goes to the converter, and the closing quote is left for the
        // main loop.
        if (tuple.i < chars.length && START.contains(chars[tuple.i])) {
            while (tuple.i < chars.length && START.contains(chars[tuple.i])) {
                tuple.newWord.append(chars[tuple.i]);
                tuple.i++;
            }
        } else {
            return false;
        }
        int start = tuple.i;
        while (tuple.i < chars.length && !END.contains(chars[tuple.i])) {
            tuple.i++;
        }
        int subLen = tuple.i - start;
        // An empty value appends nothing, and a value with no END character runs to the end of the
        // text.
        if (subLen > 0) {
            tuple.newWord.append(converter.convert(key, new String(chars, start, subLen)));
        }
        return true;
    }

    private Node findNode(Node node, char c) {
        return node.nodes.get(c);
    }
}
