function post(path, body) {
    return fetch(path, { method: "POST", body: body }).then(function (response) {
        if (!response.ok) {
            throw new Error(path + ": HTTP " + response.status);
        }
        return response.text();
    });
}

function showMessage(text) {
    document.getElementById("message").textContent = text;
}

function ormGet(tableName, query) {
    return { get: { query: query, parameterList: [], tableName: tableName } };
}

function loadTransactions() {
    var request = {
        accounts: ormGet("Account", "SELECT * FROM `Account`"),
        transactions: ormGet("Transaction", "SELECT * FROM `Transaction` ORDER BY transactionDate DESC")
    };

    post("/api/api-orm", JSON.stringify(request)).then(function (text) {
        if (text === "") {
            throw new Error("The app could not read the transactions.");
        }
        var results = JSON.parse(text);
        var accountNames = {};
        results.accounts.forEach(function (account) {
            accountNames[account.accountId] = account.name;
        });
        showTransactions(results.transactions, accountNames);
        showMessage("");
    }).catch(function (error) {
        showMessage(error.message);
    });
}

function showTransactions(transactions, accountNames) {
    var rows = document.getElementById("transactionRows");
    rows.textContent = "";

    transactions.forEach(function (transaction) {
        var cells = [
            transaction.transactionDate ? new Date(transaction.transactionDate).toLocaleString() : "",
            accountNames[transaction.accountId] || transaction.accountId,
            transaction.type,
            transaction.category,
            transaction.remark,
            transaction.amount
        ];
        var row = document.createElement("tr");
        cells.forEach(function (value, index) {
            var cell = document.createElement("td");
            cell.textContent = value == null ? "" : value;
            if (index === cells.length - 1) {
                cell.className = "amount";
            }
            row.appendChild(cell);
        });
        rows.appendChild(row);
    });
}

function showTransactionView() {
    document.getElementById("signInForm").classList.add("hidden");
    document.getElementById("transactionView").classList.remove("hidden");
    loadTransactions();
}

document.getElementById("signInForm").addEventListener("submit", function (event) {
    event.preventDefault();
    var passcode = document.getElementById("passcode").value.trim();

    post("/api/sign-in", passcode).then(function (text) {
        if (text === "1") {
            showMessage("");
            showTransactionView();
        } else {
            showMessage("Wrong passcode.");
        }
    }).catch(function (error) {
        showMessage(error.message);
    });
});

document.getElementById("buttonRefresh").addEventListener("click", loadTransactions);

post("/api/is-passcode-required", "").then(function (text) {
    var respond = JSON.parse(text);
    if (respond.isPasscodeRequired || respond.passcode !== "") {
        document.getElementById("signInForm").classList.remove("hidden");
    } else {
        showTransactionView();
    }
}).catch(function (error) {
    showMessage(error.message);
});
