package fleet.svelte.frontend

/** Marks rule sets built on the JS formatter rules. */
annotation class ExperimentalJSSyntax

/** Marks rule sets built on the CSS formatter rules. */
annotation class ExperimentalCssSyntax
