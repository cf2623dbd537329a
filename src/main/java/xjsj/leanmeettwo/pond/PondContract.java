/*
 * Declares an empty public class with no fields or methods.
 */
package xjsj.leanmeettwo.pond;

public class PondContract {
}
